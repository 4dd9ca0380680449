package com.valrinia.intelligenceschool.entity;

/**
 * Several payment payload shapes share this class; only the fields that a given response fills in
 * are non-null.
 */
public class PayData {

    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;

    // Amount	订单明细总价格	string	N
    // Version	版本	string	N
    //MerchantId	PartnerId	string	N
    //MerchOrderId	商户订单号	string	N
    //OrderId	有盟订单号	string	N
    //RetCode	返回码	string	N
    //RetMsg	返回信息	string	N
    //TradeTime	交易时间	string	N
    //Sign	数字签名	string	N
    public String Amount;
    /**
     * Names are case-sensitive, so Sign and sign are separate fields and separate keys in any
     * name-based mapping.
     */
    public String Version;
    public String MerchantId;
    public String MerchOrderId;
    public String OrderId;
    public String RetCode;
    public String RetMsg;
    public String TradeTime;
    public String Sign;

    public String alipay;
}
