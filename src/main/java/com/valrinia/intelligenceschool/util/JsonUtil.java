/*
 * Serializes a request-parameter map to a JSON string with a fresh default Gson.
 */
package com.valrinia.intelligenceschool.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 接口参数Map转JSON字符串
 */
public class JsonUtil
{
    public static String toJson(Map<?, ?> params)
    {
        return new Gson().toJson(params);
    }
}
