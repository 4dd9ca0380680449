/*
 * Posts the app's version name, taken from DensityUtil, and a fixed app value of 101 as JSON to
 * /system/checkVersion through ApiClient.requestService. The reply is parsed as AppVersionResponse
 * and handed to the given callback on the main thread.
 */
package com.valrinia.intelligenceschool.module.welcome.version;

import com.valrinia.intelligenceschool.entity.AppVersionResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class VersionChecker {
    public void checkVersion(ApiCallback apiCallback){
        Map<String,Object> map=new HashMap<>();
        map.put("version",DensityUtil.getVersionName());
        map.put("app", 101);
        String json= JsonUtil.toJson(map);
        ApiClient.requestService("/system/checkVersion",json,AppVersionResponse.class,apiCallback);
    }
}
