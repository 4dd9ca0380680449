package com.valrinia.intelligenceschool.entity.emall.sort;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

/**
 * 商城分类树
 */
public class SortResponse extends ListResponse<RootSortData> {
}
