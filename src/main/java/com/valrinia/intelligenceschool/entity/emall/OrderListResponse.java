/*
 * Concrete ListResponse subclass that fixes its element type to OrderData.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class OrderListResponse extends ListResponse<OrderData> {
}
