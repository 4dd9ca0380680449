/*
 * Holds one order with its type, status, payment status, payable amount and line items. Amounts
 * are kept as Strings.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class OrderData {

    public String orderNo;
    public String businessName;
    public String description;
    public String orderType;
    public String imgUrl;
    public String orderStatus;
    public String payStatus;
    public String amountPayable;
    public ArrayList<Commodity> details;

    /**
     * Each line item carries its own orderNo alongside orderDetailId. salePrice and saleNum are
     * Strings, so they need parsing before any totals are computed.
     */
    public static class Commodity{
        public String commodityRemark;
        public String commodityName;
        public String salePrice;
        public String orderDetailId;
        public String orderNo;
        public String saleNum;
    }
}
