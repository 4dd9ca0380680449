package com.valrinia.intelligenceschool.entity.emall.product_detail;

/**
 * 商品详情中的一个sku（skuList的元素）
 */
public class ProductSkuData {
}
