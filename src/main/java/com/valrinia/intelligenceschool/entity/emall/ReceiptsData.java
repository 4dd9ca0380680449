/*
 * Recipient of an order, used by OrderDetailData.receipt; all three fields are Strings.
 */
package com.valrinia.intelligenceschool.entity.emall;

public class ReceiptsData {
    //收货人
    public String consignee;
    //联系电话
    public String phone;
    //地址
    public String address;
}
