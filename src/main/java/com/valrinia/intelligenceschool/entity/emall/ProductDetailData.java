/*
 * Product detail payload: organisation, main image, name, prices and fare in fen, sales count,
 * image, feature and SKU lists, the chosen sku value and a description.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.entity.emall.product_detail.ProductFeatureData;
import com.valrinia.intelligenceschool.entity.emall.product_detail.ProductImageData;
import com.valrinia.intelligenceschool.entity.emall.product_detail.ProductSkuData;
import com.valrinia.intelligenceschool.entity.emall.product_detail.ProductSkuValueData;

import java.util.ArrayList;

/**
 * Every amount is a String, so callers must parse it before doing arithmetic; for example,
 * basisPrice "1250" means 1250 fen, or 12.50 yuan.
 */
public class ProductDetailData {
    //学校名称
    public String orgId;
    public String orgName;
    //主图片
    public String mainImg;
    //商品名
    public String productName;
    //基准价格【单位分】
    public String basisPrice;
    //市场价格【单位分】
    public String marketPrice;
    //已销售数目
    public String saleNum;
    //运费【单位分】
    public String fare;
    //图片列表
    public ArrayList<ProductImageData> imageList;
    //属性列表
    public ArrayList<ProductFeatureData> featureList;
    //sku值
    public ProductSkuValueData sku;
    //商品的skuList
    public ArrayList<ProductSkuData> skuList;
    //描述
    public String bewrite;
}
