/*
 * Wraps the school bus endpoints. Each method puts its arguments into a parameter map, serializes
 * it with JsonUtil, and passes the path, the JSON body and the expected response class to
 * ApiClient.requestService, which reports to the given callback. The methods keep no state, so a
 * new instance can be used for each call.
 */
package com.valrinia.intelligenceschool.module.schoolbus.api;

import com.valrinia.intelligenceschool.entity.SchoolBusClassListResponse;
import com.valrinia.intelligenceschool.entity.SchoolBusRecordResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:校车接口服务类
 */
public class SchoolBusApi {

    /**
     * 加载班级列表信息
     *
     * @param callback 接口调用回调
     */
    public void loadClassList(ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Sends an empty parameter map; the class list is parsed as SchoolBusClassListResponse.
        ApiClient.requestService("/class/schoolBusClassList", JsonUtil.toJson(params), SchoolBusClassListResponse.class, callback);
    }

    /**
     * 加载校车轨迹信息
     *
     * @param userId    用户ID
     * @param timeStamp 起始时间
     * @param callback  接口调用回调
     */
    public void loadRecords(String userId, String timeStamp, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // The track activity passes null here on its first poll and the previous response's
        // latestTime afterwards, so each request can ask only for records from that time on.
        params.put("beginTime", timeStamp);

        ApiClient.requestService("/schoolBusRecord/list", JsonUtil.toJson(params), SchoolBusRecordResponse.class, callback);
    }

    /**
     * 加载最新的校车轨迹信息
     *
     * @param userId   用户ID
     * @param callback 接口调用回调
     */
    public void loadLastRecords(String userId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);

        // Takes no start time; the response shares SchoolBusRecordResponse with loadRecords.
        ApiClient.requestService("/schoolBusRecord/lastList", JsonUtil.toJson(params), SchoolBusRecordResponse.class, callback);
    }

}
