// Stand-in for the Hikvision VMS client SDK (com.sdk.vmsnet): builds the VMS requests and sends
// them. The build has no VMS server and the stand-in opens no sockets, so every request fails as
// unreachable (getErrorCode/getErrorMessage say so) and a login never gets an answer.
package com.sdk.vmsnet.service;

import com.c.vmsnet.ErrorInfo;

import java.util.List;
import java.util.Locale;

public class ServiceClient {

    private static final int CODE_SERVER_UNREACHABLE = 101;

    private static ServiceClient instance;

    private int errorCode;
    private String errorMessage;

    public static synchronized ServiceClient getInstance() {
        if (instance == null) {
            instance = new ServiceClient();
        }
        return instance;
    }

    /** Nothing is logged, so there is no debug output to switch. */
    public void setDebugMode(boolean debug) {
    }

    /** No request leaves the device, so there is nothing to encrypt. */
    public void setUseEncryption(boolean useEncryption) {
    }

    /** Asks url for the server's error list and adds it to results; fails here. */
    public boolean requestList(String url, List<ErrorInfo> results) {
        unreachable(url);
        return false;
    }

    public String getLoginUrl(String baseUrl) {
        if (baseUrl == null) {
            return null;
        }
        return baseUrl + "/mobile/login";
    }

    public String buildLoginData(String account, String password, int appType, String range, int retryTimes, int sysType, String serverAddress) {
        return String.format(Locale.ENGLISH, "loginName=%s&password=%s&appType=%d&range=%s&retryTimes=%d&sysType=%d&serverAddress=%s",
                account, password, appType, range, retryTimes, sysType, serverAddress);
    }

    public String post(String url, String data) {
        return unreachable(url);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private String unreachable(String url) {
        errorCode = CODE_SERVER_UNREACHABLE;
        errorMessage = "server unreachable: " + url;
        return null;
    }
}
