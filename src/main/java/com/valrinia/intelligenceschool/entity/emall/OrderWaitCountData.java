package com.valrinia.intelligenceschool.entity.emall;

/**
 * 我的--订单列表数目
 */
public class OrderWaitCountData {
    //待付款[ 已支付,待开课 这两个状态算到这个数目里面]
    public String waitPay;
    //待收货
    public String waitReceipts;
    //待评价
    public String waitComment;
}
