/*
 * One order line that carries its own shop id and name, so a single list can mix shops. The same
 * type fills SubmitOrderSettleRequest.list and SubmitOrderDetailData.skuList, and price and num
 * are strings.
 */
package com.valrinia.intelligenceschool.entity.emall.submit_order;

import java.io.Serializable;

/**
 * 订单中的一行商品（在Intent中以Serializable的ArrayList传递）
 */
public class SubmitProductData implements Serializable {
    public String orgId;
    public String orgName;
    public String productId;
    public String productName;
    public String imgUrl;
    public String skuId;
    //sku值，如 颜色:黑色;尺码XS
    public String skuValues;
    public String price;
    public String num;
    //服务器对该行商品的提示
    public String msg;
}
