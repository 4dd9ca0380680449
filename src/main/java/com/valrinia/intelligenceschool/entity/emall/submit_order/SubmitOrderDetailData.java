/*
 * Settlement result from the server, holding fee, total and status as strings alongside the
 * checked item lines.
 */
package com.valrinia.intelligenceschool.entity.emall.submit_order;

import com.google.gson.Gson;

import java.util.List;

/**
 * 订单结算结果，确认后原样提交创建订单
 */
public class SubmitOrderDetailData {
    //店铺（机构）名称
    public String orgName;
    //运费
    public String fare;
    //应付总额
    public String amountPayable;
    //"-1"：不能提交订单
    public String status;
    public List<SubmitProductData> skuList;

    /**
     * Serializes every non-null field, skuList included, back to JSON with a new Gson instance.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
