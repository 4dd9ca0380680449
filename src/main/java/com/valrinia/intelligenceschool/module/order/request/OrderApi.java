/*
 * Wraps the server's order endpoints: each method packs its arguments into a string-keyed map,
 * serialises it to JSON with JsonUtil and hands it to ApiClient.requestOrder, together with the
 * endpoint path, the response class for that call and the caller's callback. No state is kept, so
 * calls are independent and results arrive only through the callback.
 */
package com.valrinia.intelligenceschool.module.order.request;

import com.valrinia.intelligenceschool.entity.OrderDetailResponse;
import com.valrinia.intelligenceschool.entity.OrderListResponse;
import com.valrinia.intelligenceschool.entity.PayResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class OrderApi {

    /**
     * Both paging values are sent as strings exactly as given; MyOrderActivity passes "10" and a
     * page number counted from 1.
     */
    public void queryOrderList(String pageSize, String currentPage, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", pageSize);
        params.put("currentPage", currentPage);

        ApiClient.requestOrder("/classOrder/queryOrderByParams", JsonUtil.toJson(params), OrderListResponse.class, callback);
    }

    public void queryOrderDetail(String orderNo, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderNo", orderNo);

        ApiClient.requestOrder("/classOrder/queryOrderByNo", JsonUtil.toJson(params), OrderDetailResponse.class, callback);
    }

    public void payOrder(String orderNo, String payType, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderNo", orderNo);
        params.put("payType", payType);

        ApiClient.requestOrder("/classOrder/orderPay", JsonUtil.toJson(params), PayResponse.class, callback);
    }

    public void queryPayResult(String tradeNo, String payType, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The trade number is sent under the orderNo key, alongside the pay type, and the reply is
        // read as a plain CommonResponse.
        params.put("orderNo", tradeNo);
        params.put("payType", payType);

        ApiClient.requestOrder("/classOrder/queryPayOrder", JsonUtil.toJson(params), CommonResponse.class, callback);
    }

}
