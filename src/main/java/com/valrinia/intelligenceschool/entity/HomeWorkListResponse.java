/*
 * Concrete ListResponse whose item type, HomeWork, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class HomeWorkListResponse extends
        ListResponse<HomeWork> {
}
