/*
 * Builds JSON request bodies for two attendance service endpoints and hands each to ApiClient
 * together with the response class to parse into. Results arrive through the caller's ApiCallback.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.request;

import com.valrinia.intelligenceschool.entity.AttendanceTypeListResponse;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class AttendanceRequest {
    /** 考勤统计 */
    public void loadClassAttendance(String classId, String queryDate, ApiCallback callback) {
        // queryDate is sent exactly as the caller's string; no date format is applied here.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("classId", classId);
        bodyMap.put("queryDate", queryDate);
        ApiClient.requestService("/cardSign/classAttendanceStatus", JsonUtil.toJson(bodyMap), AttendanceTypeListResponse.class, callback);
    }

    /** 查询班级学生(考勤专用) */
    public void loadStudentsByClass(String classId, ApiCallback callback) {
        // The class id travels under the key id, not classId as in the statistics call above.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("id", classId);
        ApiClient.requestService("/school/getStudentByClass", JsonUtil.toJson(bodyMap), LoginUserListResponse.class, callback);
    }

}
