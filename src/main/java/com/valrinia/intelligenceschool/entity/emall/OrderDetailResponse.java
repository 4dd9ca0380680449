/*
 * Concrete EntityResponse subclass that fixes its payload type to OrderDetailData.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class OrderDetailResponse extends EntityResponse<OrderDetailData> {
}
