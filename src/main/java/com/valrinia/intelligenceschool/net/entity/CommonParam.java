/*
 * Holds the shared parameters sent with every request and keeps one instance in a static cache.
 * buildCommonParamEntity fills the network type and system string once, then re-reads the account
 * and decrypted token from preferences on every call; CommonRequest calls it for each request it
 * builds. clone copies the values into a separate object, and toJsonStr serializes the fields with
 * Gson.
 */
package com.valrinia.intelligenceschool.net.entity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.util.AesUtil;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

/**
 * 公共的参数实体，为所有接口都要使用的参数
 */
public class CommonParam {
    public String net = "";// 网络类型（wifi, 2G, 3G, 4G, OT）
    public String app = "1";// 运行APP类型
    public String system = "";// 操作系统版本
    public String account = "1";// 用户名
    public String token = "";// 授权码
    public String deviceId = "";// 设备ID

    /**
     * Public and static; buildCommonParamEntity returns this same instance, so a change made
     * through any returned object is seen by later requests.
     */
    public static CommonParam commonParamCache;// 缓存

    private CommonParam() {
    }

    /**
     * 构建公共的参数实体
     *
     * @return 有待填充完整的对象，避免重复构造耗性能
     */
    public static CommonParam buildCommonParamEntity() {
        // net and system are computed only on the first build, so a later network change is not
        // reflected in net.
        if (commonParamCache == null) {
            commonParamCache = new CommonParam();
            Context ctx = EleedaApplication.getAppContext();
            commonParamCache.net = getNetType(ctx);
            commonParamCache.system = "os=android" + Build.VERSION.RELEASE + ";ver=" + DensityUtil.getVersionName()
                    + ";";
        }

        // 登录后更新帐号和token
        commonParamCache.account = (String) PreferenceUtils.getValue(
            EleedaApplication.getAppContext(), "loginAccount", "0");

        // The account (default "0") and the token are re-read on every call, so a login or logout
        // stored in preferences appears in the next request; the stored token is decrypted with
        // AesUtil before use.
        String token = (String) PreferenceUtils.getValue(
            EleedaApplication.getAppContext(), "token", "");
        token = AesUtil.decrypt("YOUR_AES_KEY_16B", token);
        commonParamCache.token = token;

        return commonParamCache;
    }

    /**
     * 设置登录的帐号与TOKEN
     */
    public void setCommonParamLoginToken(String account, String token) {
        // buildCommonParamEntity assigns the cache itself; the login values then overwrite what it
        // read, and they are written to the static cache rather than to this instance.
        if (commonParamCache == null) commonParamCache = buildCommonParamEntity();
        commonParamCache.account = account;
        commonParamCache.token = token;
    }

    /**
     * 获取网络类型
     */
    private static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so each check below
        // guards for null and that case ends in "OT".
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // 是wifi
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }

        int subType = networkInfo!=null ? networkInfo.getSubtype() : 0;
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:// 2G 网络
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSPA: // 3G 网络
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                // Any mobile subtype not listed above, such as NETWORK_TYPE_HSDPA, is reported as
                // "2G".
                default:
                    return "2G";
            }
        } else {
            return "OT";
        }
    }

    /**
     * 仅复制网络、APP、系统、帐号、TOKEN
     */
    @Override
    public CommonParam clone() {
        // deviceId is not copied, so the copy keeps "".
        CommonParam other = new CommonParam();
        other.net = this.net;
        other.app = this.app;
        other.system = this.system;
        other.account = this.account;
        other.token = this.token;
        return other;
    }

    @Override
    public String toString() {
        return "net=" + net + ",app=" + app + ",system=" + system + ",account=" + account + ",token=" + token;
    }

    /**
     * 将实体对象转成JSON字符串
     */
    public String toJsonStr() {
        // Gson skips static fields by default, so only the instance fields appear and
        // commonParamCache is left out.
        Gson gson = new Gson();
        return gson.toJson(this, CommonParam.class);
    }
}
