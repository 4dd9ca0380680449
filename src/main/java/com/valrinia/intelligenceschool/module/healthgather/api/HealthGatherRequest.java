/*
 * Requests paged morning-check record lists from the health service. Each method packs its
 * arguments into a map, serializes it to JSON with JsonUtil, and posts it through
 * ApiClient.requestHealth to a parent or teacher list path. The caller's ApiCallback receives a
 * HistoryCheckRecordListResponse.
 */
package com.valrinia.intelligenceschool.module.healthgather.api;

import com.valrinia.intelligenceschool.entity.HistoryCheckRecordListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class HealthGatherRequest {
    /**
     * 获取家长端晨检记录
     */
    public void fetchParentRecordList(String pageNum, String pageSize, ApiCallback requestCallback)
    {
        // Page values are passed through as the caller's strings, so the caller does any number
        // formatting.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        String jsonParams = JsonUtil.toJson(params);
        ApiClient.requestHealth("/detect/record/parent/list", jsonParams, HistoryCheckRecordListResponse.class, requestCallback);
    }

    /**
     * 获取教师端晨检记录
     */
    public void fetchTeacherRecordList(String pageNum, String pageSize, String schoolId, String classId, String status, String checkDate, ApiCallback requestCallback)
    {
        // The teacher query sends the same paging pair plus school, class, status and date
        // filters. Callers may pass null for any filter; null values are still put into the map,
        // and how they appear in the JSON is left to JsonUtil.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("schoolId", schoolId);
        params.put("classId", classId);
        params.put("status", status);
        params.put("checkDate", checkDate);

        String jsonParams = JsonUtil.toJson(params);
        ApiClient.requestHealth("/detect/record/teacher/list", jsonParams, HistoryCheckRecordListResponse.class, requestCallback);
    }
}
