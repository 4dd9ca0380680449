/*
 * Builds and sends the two teacher requests to the school service. Each method puts the given id
 * into a one-entry map under the key "id", turns it into a JSON string with JsonUtil and passes it
 * to ApiClient.requestService. The call also names an endpoint path and the response class the
 * callback's data is cast to. Nothing is stored between calls, so a new instance per request, as
 * the screens create, behaves the same as a shared one.
 */
package com.valrinia.intelligenceschool.module.teachers.api;

import com.valrinia.intelligenceschool.entity.TeacherDetailResponse;
import com.valrinia.intelligenceschool.entity.TeacherListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class TeacherApi {


    /**
     * 获取所有老师
     *
     * @param id       学校的id
     * @param callback
     */
    public void getTeacherList(String id, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        ApiClient.requestService("/school/teacherList", JsonUtil.toJson(params), TeacherListResponse.class, callback);
    }

    /**
     * 获取老师详情
     *
     * @param id       老师id
     * @param callback
     */
    public void getTeacherDetail(String id, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        ApiClient.requestService("/school/teacherDetail", JsonUtil.toJson(params), TeacherDetailResponse.class, callback);
    }

}
