/*
 * Request body pairing a delivery address id with the lines to settle.
 */
package com.valrinia.intelligenceschool.entity.emall.submit_order;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 订单结算请求：收货地址及要结算的商品
 */
public class SubmitOrderSettleRequest {
    public String addrId;
    public ArrayList<SubmitProductData> list;

    /**
     * Gson drops null fields, so an unset addrId is missing from the JSON.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
