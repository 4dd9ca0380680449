package com.valrinia.intelligenceschool.entity.emall.product_detail;

/**
 * 商品详情中的一张图片（imageList的元素）
 */
public class ProductImageData {
    //图片地址
    public String imgUrl;
}
