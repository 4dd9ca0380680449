/*
 * Requests the study-center home data for a city. The city code is put into a map, the map is
 * serialized with JsonUtil, and the result is sent through ApiClient to "/learning/home" with
 * StudyCenterResponse as the expected type. The outcome is reported to the caller's ApiCallback.
 */
package com.valrinia.intelligenceschool.module.studycenter.model;

import com.valrinia.intelligenceschool.entity.StudyCenterResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class StudyCenterLoader {

    public void loadStudyCenter(String cityCode, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityCode", cityCode);
        // The request body holds a single "cityCode" field, which is passed on unchanged.
        String model = JsonUtil.toJson(params);

        ApiClient.requestService("/learning/home", model, StudyCenterResponse.class, callback);
    }
}
