/*
 * Wraps two contact queries: each builds an argument map, serializes it with JsonUtil, and passes
 * the path, the body, the expected response class and the caller's callback to
 * ApiClient.requestService.
 */
package com.valrinia.intelligenceschool.module.contact.api;

import com.valrinia.intelligenceschool.entity.ClassInfoResponse;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人接口
 */
public class ContactApi {

    /**
     * 查询某个学校的联系人列表
     */
    public void fetchContactList(String schoolId, ApiCallback callback) {
        Map<String, Object> args = new HashMap<>();
        // The school id travels under the key "id", the same key that CourseApi uses for its ids.
        args.put("id", schoolId);

        ApiClient.requestService("/school/getContactList", JsonUtil.toJson(args), LoginUserListResponse.class, callback);
    }

    /**
     * 查询班级联系人列表
     */
    public void fetchClassContactList(ApiCallback callback) {
        Map<String, Object> args = new HashMap<>();

        // The argument map is left empty, so this request carries no school or class identifier
        // and expects a ClassInfoResponse back.
        ApiClient.requestService("/class/contactClassList", JsonUtil.toJson(args), ClassInfoResponse.class, callback);
    }
}
