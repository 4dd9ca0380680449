package com.valrinia.intelligenceschool.entity.emall.sort;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

/**
 * 分类下的商品列表（分页）
 */
public class SortProductListResponse extends ListResponse<SortProductData> {
}
