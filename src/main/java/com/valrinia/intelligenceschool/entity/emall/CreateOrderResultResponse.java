/*
 * Concrete EntityResponse subclass that fixes its payload type to CreateOrderResultData.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class CreateOrderResultResponse extends EntityResponse<CreateOrderResultData> {
}
