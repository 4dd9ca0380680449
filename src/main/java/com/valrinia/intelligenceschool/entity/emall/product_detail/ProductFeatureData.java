package com.valrinia.intelligenceschool.entity.emall.product_detail;

/**
 * 商品详情中的一条属性（featureList的元素）
 */
public class ProductFeatureData {
    //属性名，如 材质
    public String name;
    //属性值，如 帆布
    public String value;
}
