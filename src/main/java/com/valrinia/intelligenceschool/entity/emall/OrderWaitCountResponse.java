/*
 * Concrete EntityResponse subclass that fixes its payload type to OrderWaitCountData.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class OrderWaitCountResponse extends EntityResponse<OrderWaitCountData> {
}
