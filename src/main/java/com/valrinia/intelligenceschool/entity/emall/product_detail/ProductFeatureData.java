package com.valrinia.intelligenceschool.entity.emall.product_detail;

/**
 * 商品详情中的一条属性（featureList的元素）
 */
public class ProductFeatureData {
}
