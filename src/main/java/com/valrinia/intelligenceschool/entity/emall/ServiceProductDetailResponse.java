/*
 * Concrete EntityResponse subclass that fixes its payload type to ServiceProductDetailData.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class ServiceProductDetailResponse extends EntityResponse<ServiceProductDetailData> {
}
