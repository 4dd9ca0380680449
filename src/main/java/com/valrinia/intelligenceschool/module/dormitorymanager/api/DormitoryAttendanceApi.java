/*
 * Builds the requests for three dormitory attendance endpoints. Each method puts its arguments
 * into a map, turns it into JSON with JsonUtil, and passes the path, body, response class and
 * callback to ApiClient.request, which delivers the typed result to the callback. The class holds
 * no state, so one instance can serve any number of calls.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.api;

import com.valrinia.intelligenceschool.entity.AllDormitoryAttendanceDetailResponse;
import com.valrinia.intelligenceschool.entity.DormitoryAttendanceDetailResponse;
import com.valrinia.intelligenceschool.entity.DormitoryAttendanceResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class DormitoryAttendanceApi {

    /**
     * 获取宿舍考勤信息
     * @param callback
     */
    public void getAttendance(ApiCallback callback) {
        // The map stays empty, so this request carries no parameters.
        Map<String, Object> paramsMap = new HashMap<>();

        String jsonString = JsonUtil.toJson(paramsMap);

        ApiClient.request("/dormitory/attendance", jsonString,
                DormitoryAttendanceResponse.class, callback);
    }

    /**
     * 获取某个宿舍的考勤信息
     * @param callback
     */
    public void getDormitoryAttendanceDetail(String dormitoryId, ApiCallback callback) {
        Map<String, Object> paramsMap = new HashMap<>();
        // The dormitory id is the only parameter, and it selects the dormitory whose attendance is
        // returned.
        paramsMap.put("dormitoryId", dormitoryId);

        String jsonString = JsonUtil.toJson(paramsMap);

        ApiClient.request("/dormitory/attendanceDetail", jsonString,
                DormitoryAttendanceDetailResponse.class, callback);
    }


    /**
     * 获取详细的考勤信息
     * @param callback
     */
    public void getAllAttendanceDetail(String pageNum, String pageSize, int type, ApiCallback callback) {
        Map<String, Object> paramsMap = new HashMap<>();
        // Page number and page size go into the map as strings and type goes in as an int, so each
        // keeps its own type when serialized.
        paramsMap.put("pageNum", pageNum);
        paramsMap.put("pageSize", pageSize);
        paramsMap.put("type", type);

        String jsonString = JsonUtil.toJson(paramsMap);

        ApiClient.request("/dormitory/allAttendanceDetail", jsonString,
                AllDormitoryAttendanceDetailResponse.class, callback);
    }
}
