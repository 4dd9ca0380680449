/*
 * Product summary shown under a category; price and sale count are strings and need parsing before
 * any numeric use.
 */
package com.valrinia.intelligenceschool.entity.emall.sort;

/**
 * 分类下的商品
 */
public class SortProductData {
    public String productId;
    public String productName;
    public String imgUrl;
    //基准价格
    public String basisPrice;
    //已销售数目
    public String saleNum;
    //商品所属分类ID
    public String sortId;
}
