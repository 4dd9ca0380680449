/*
 * Concrete EntityResponse whose type argument, HomeWorkDetailData, is kept in the generic
 * superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class HomeWorkDetailRespone extends
        EntityResponse<HomeWorkDetailData> {
}
