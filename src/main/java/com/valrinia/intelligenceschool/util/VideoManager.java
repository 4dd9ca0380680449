/*
 * Wraps the VmsClient video SDK in a lazily created singleton holding the SDK handle, a line list
 * and a login config. init must run first: it fills those fields and turns on SDK debug mode.
 * Until then, loadLineList and login only log an error and return. login reports its result as the
 * session id read back from the config object passed to the SDK.
 */
package com.valrinia.intelligenceschool.util;

import com.c.vmsnet.ErrorInfo;
import com.c.vmsnet.LoginConfig;
import com.c.vmsnet.VmsClient;
import com.valrinia.intelligenceschool.module.video.live.DebugLog;
import com.valrinia.intelligenceschool.session.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class VideoManager
{
    private VmsClient netSdk;
    private List<ErrorInfo> lineList = null;
    private LoginConfig loginInfo = null;
    private final int loginType;
    private static VideoManager instance;

    /**
     * The instance is created on the first call and the same one is returned on every later call.
     */
    public static VideoManager getInstance()
    {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    public void loadLineList()
    {
        if (netSdk == null) {
            DebugLog.error("VideoManager", "getLineBtnOnClick():: mVmsNetSDK is null");
            return;
        }
        // The shared lineList is passed to the request with GlobalConstants.value. A false result
        // is only logged, and both outcomes are logged at error level.
        if (false == netSdk.sendRequest(GlobalConstants.value, lineList)) {
            DebugLog.error("VideoManager", "getLineBtnOnClick() :: mVmsNetSDK.getLineList fail");
            return;
        }
        DebugLog.error("VideoManager", "getLineBtnOnClick() :: mVmsNetSDK.getLineList success");

    }

    /**
     * 登录后返回会话标识
     * @param account 登录账号
     * @param password 登录密码
     * @return 会话标识，失败时为空串
     */
    public String login(String account, String password)
    {
        String language = "";
        if (netSdk == null) {
            DebugLog.error("VideoManager", "loginBtnOnClick():: mVmsNetSDK is null");
            return language;
        }
        // An empty string is the only failure signal, so callers must treat an empty result as a
        // failed login. This covers both a missing SDK handle and a false result from login.
        if (false == VmsClient.getInstance().login(GlobalConstants.value, account, password, 1, "", 4, loginInfo)) {
            DebugLog.error("VideoManager", "loginBtnOnClick() :: mVmsNetSDK.login fail");
            return language;
        }
        // loginInfo is passed to VmsClient.login and read afterwards for the session.
        language = loginInfo == null? "" : loginInfo.getSessionId();
        DebugLog.error("VideoManager", "loginBtnOnClick() :: mVmsNetSDK.login success");
        return language;
    }

    /**
     * init must run before loadLineList or login. Calling it again replaces the config and the
     * list with new empty objects.
     */
    public void init()
    {
        netSdk = VmsClient.getInstance();
        loginInfo = new LoginConfig();
        lineList = new ArrayList<ErrorInfo>();
        netSdk.setDebugMode(true);
    }

    public VideoManager() {
        loginType = 2;
    }
}
