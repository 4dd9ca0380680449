/*
 * Concrete ListResponse subclass that fixes its element type to ServiceProductData.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class ServiceProductListResponse extends ListResponse<ServiceProductData> {
}
