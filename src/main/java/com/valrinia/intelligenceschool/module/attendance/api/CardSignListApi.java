/*
 * Requests one page of card-sign records for a user, with the page number and page size passed
 * through as strings.
 */
package com.valrinia.intelligenceschool.module.attendance.api;

import com.valrinia.intelligenceschool.entity.SwipeCardInfoListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class CardSignListApi {

    public void fetchCardSignList(String userId, String pageNum, String pageSize, ApiCallback apiCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);//用户ID
        params.put("pageNum", pageNum);//页码
        params.put("pageSize", pageSize);//每页分多少条
        // The map is serialized to JSON as the request body; the reply is parsed into
        // SwipeCardInfoListResponse and handed to apiCallback.
        ApiClient.requestService("/cardSign/list", JsonUtil.toJson(params), SwipeCardInfoListResponse.class, apiCallback);
    }
}
