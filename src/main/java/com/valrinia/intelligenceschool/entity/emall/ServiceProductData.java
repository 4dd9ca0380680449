package com.valrinia.intelligenceschool.entity.emall;

/**
 * basisPrice and marketPrice are cent strings, e.g. "4500" is 45.00 yuan.
 */
public class ServiceProductData {
    //商品ID
    public String productId;
    //名称
    public String productName;
    //图片
    public String imgUrl;
    //基准价格【单位分】
    public String basisPrice;
    //市场价格【单位分】
    public String marketPrice;
    //已售数量
    public String saleNum;
    //列表中排序ID
    public String sortId;
}
