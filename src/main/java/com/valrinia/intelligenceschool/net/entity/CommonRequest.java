/*
 * Wraps a request's own JSON parameter string together with the shared CommonParam into a body of
 * the form {"common":…, "params":…}.
 */
package com.valrinia.intelligenceschool.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将业务需要的参数与公共参数封装在一起
 */
public class CommonRequest {
    public CommonParam common;// 公共的参数
    public String params;// 业务接口自定义的参数（JSON格式字符串对象）

    public CommonRequest(String params) {
        this.params = params;
        // common is the shared cached instance, refreshed with the current account and token when
        // the request is built.
        this.common = CommonParam.buildCommonParamEntity();
    }

    /**
     * 将最终请求的JSON参数体传递给HTTP体 =》
     * {"common":{公共参数}, "params":{params}}
     */
    public String toJsonStr() {
        JSONObject body = new JSONObject();
        // If params is not a valid JSON object, the exception is printed and the body keeps only
        // what was added before it, e.g. {"common":{...}}.
        try {
            body.put("common", new JSONObject(common.toJsonStr()));
            body.put("params", new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
