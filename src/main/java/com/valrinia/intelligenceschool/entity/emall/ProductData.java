package com.valrinia.intelligenceschool.entity.emall;

/**
 * count and price arrive as strings, so a line total like 2 × 1500 needs parsing.
 */
public class ProductData {
    //商品ID
    public String productId;
    //原名
    public String productName;
    //图片
    public String imgUrl;
    //sku值，复制展示，比如 颜色:黑色;尺码XS
    public String skuValues;
    //规格ID(比如红色);
    public String skuId;
    //数目
    public String count;
    //商品原价
    public String price;
    //购买商品剩余描述
    public String msg;
    //列表中的排序id
    public String sortId;
    //商品的详细id
    public String detailId;

}
