/*
 * Wraps two user endpoints. Each method puts its arguments into a HashMap under fixed keys, turns
 * the map into a JSON string with JsonUtil and hands it to ApiClient.requestService with
 * CommonResponse as the response type, so results reach the caller only through the given
 * ApiCallback.
 */
package com.valrinia.intelligenceschool.module.register.api;

import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest {
	public void registerByMobile(String mobile, String verifyCode, String password, ApiCallback apiCallback) {
		Map<String,Object> params = new HashMap<>();
		params.put("mobile",mobile);
		params.put("verifyCode", verifyCode);
		params.put("password",password);

		String param = JsonUtil.toJson(params);
		ApiClient.requestService("/user/mobileRegister", param, CommonResponse.class, apiCallback);
	}

	/**
	 * Puts every profile field into the map as given, null or empty included;
	 * CompleteUserInfoActivity passes gender as "1", "0" or null, and an empty areaCode when no
	 * area was picked.
	 */
	public void updateUserInfo(String headPhoto,String nickName,String realName,String gender,String email,String areaCode,ApiCallback apiCallback){
		Map<String,Object> params = new HashMap<>();
		params.put("headPhoto",headPhoto);
		params.put("nickName",nickName);
		params.put("realName",realName);
		params.put("gender",gender);
		params.put("email", email);
		params.put("areaCode",areaCode);

		String param = JsonUtil.toJson(params);
		ApiClient.requestService("/userCenter/saveUserInfo", param, CommonResponse.class, apiCallback);

	}
}
