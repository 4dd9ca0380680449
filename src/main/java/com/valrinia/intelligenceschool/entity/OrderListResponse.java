/*
 * Concrete ListResponse whose item type, OrderData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class OrderListResponse extends
        ListResponse<OrderData> {
}
