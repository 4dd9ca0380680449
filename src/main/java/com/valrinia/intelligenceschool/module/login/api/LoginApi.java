/*
 * Builds JSON request bodies for login and password reset and hands them to ApiClient. ApiClient
 * reports each result to the supplied callback, parsed as the given response class. Login reads
 * the stored token, push id and current location, so what it sends depends on state saved
 * elsewhere.
 */
package com.valrinia.intelligenceschool.module.login.api;

import okhttp3.Call;

import android.text.TextUtils;

import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.entity.LoginUserResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.AesUtil;
import com.valrinia.intelligenceschool.util.JsonUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginApi {

    public Call login(String account, String password, ApiCallback callback) {
        Map<String, Object> param = new HashMap<>();
        // A stored non-empty token switches login to token mode, where the password argument is
        // ignored and an empty password is sent.
        String token = (String) PreferenceUtils.getValue(EleedaApplication.getAppContext(), "token", "");
        if (!TextUtils.isEmpty(token)) {
            // The token is sent AES-encrypted through AesUtil, never as stored.
            param.put("token", AesUtil.encrypt("YOUR_AES_KEY_HEX", token));
            param.put("password", "");
            param.put("account", account);
        } else {
            param.put("account", account);
            param.put("password", password);
        }
        // The push client id falls back to an empty string when none has been saved.
        param.put("pushToken", (String) PreferenceUtils.getValue(EleedaApplication.getAppContext(), "client_id", ""));
        // With no recorded location, both coordinates are sent as the string "0" so the keys are
        // always present.
        if (UserSession.getInstance().getLocationData() == null) {
            param.put("longitude", "0");
            param.put("latitude", "0");
        } else {
            param.put("longitude", UserSession.getInstance().getLocationData().getLontitude());
            param.put("latitude", UserSession.getInstance().getLocationData().getLatitude());
        }
        // The returned OkHttp Call lets the caller cancel the login request.
        return ApiClient.requestService("/user/login", JsonUtil.toJson(param), LoginUserResponse.class, callback);


    }

    /**
     * 依据验证码更改密码
     */
    public void resetPassword(String account, String newPassword, String verifyCode, ApiCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("account", account);
        param.put("password", newPassword);
        param.put("verifyCode", verifyCode);
        // Unlike login, the Call is discarded, so a caller cannot cancel a reset request.
        ApiClient.requestService("/user/resetPassword", JsonUtil.toJson(param), CommonResponse.class, callback);
    }
}
