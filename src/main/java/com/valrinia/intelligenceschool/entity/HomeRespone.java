/*
 * Concrete EntityResponse whose type argument, HomeData, is carried by the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class HomeRespone extends EntityResponse<HomeData> {
}
