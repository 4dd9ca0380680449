/*
 * One SKU of a product; price and stock are kept as strings and need parsing before comparison or
 * arithmetic.
 */
package com.valrinia.intelligenceschool.entity.emall.product_detail;

/**
 * 商品详情中的一个sku（skuList的元素）
 */
public class ProductSkuData {
    public String skuId;
    //sku值，如 颜色:黑色;尺码XS
    public String skuValues;
    //单价
    public String price;
    //库存
    public String stock;
}
