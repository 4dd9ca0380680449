/*
 * Concrete EntityResponse subclass that fixes its payload type to ProductDetailData.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class ProductDetailResponse extends EntityResponse<ProductDetailData> {
}
