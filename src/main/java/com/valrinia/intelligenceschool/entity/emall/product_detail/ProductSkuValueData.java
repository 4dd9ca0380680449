package com.valrinia.intelligenceschool.entity.emall.product_detail;

/**
 * 商品详情中的sku值
 */
public class ProductSkuValueData {
}
