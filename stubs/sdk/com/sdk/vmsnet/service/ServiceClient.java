// Stand-in for the Hikvision VMS client SDK (com.sdk.vmsnet): builds the VMS requests and sends
// them over plain HTTP (DefaultHttpClient) to the platform at the address the caller gives. A
// failed request returns null or false and leaves its reason in getErrorCode/getErrorMessage.
package com.sdk.vmsnet.service;

import com.c.vmsnet.ErrorInfo;
import com.sdk.vmsnet.http.DefaultHttpClient;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceClient {

    private static final Pattern LINE = Pattern.compile("<line><id>(-?\\d+)</id><name>(.*?)</name></line>");

    private static ServiceClient instance;

    private final DefaultHttpClient httpClient = new DefaultHttpClient();

    public static synchronized ServiceClient getInstance() {
        if (instance == null) {
            instance = new ServiceClient();
        }
        return instance;
    }

    /** Nothing is logged, so there is no debug output to switch. */
    public void setDebugMode(boolean debug) {
    }

    /** Requests go over plain HTTP, so there is nothing to encrypt. */
    public void setUseEncryption(boolean useEncryption) {
    }

    /** Asks the platform at url for its network lines and adds each (id, name) to results. */
    public boolean requestList(String url, List<ErrorInfo> results) {
        String xml = post(url + "/mobile/getLineList", "");
        if (xml == null) {
            return false;
        }
        Matcher matcher = LINE.matcher(xml);
        while (matcher.find()) {
            ErrorInfo line = new ErrorInfo();
            line.errorCode = Integer.parseInt(matcher.group(1));
            line.message = matcher.group(2);
            results.add(line);
        }
        return true;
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
        return httpClient.post(url, data);
    }

    public int getErrorCode() {
        return httpClient.getErrorCode();
    }

    public String getErrorMessage() {
        return httpClient.getErrorMessage();
    }
}
