// Stand-in for the Hikvision VMS client SDK (com.sdk.vmsnet). The build has no VMS server and the
// stand-in opens no sockets, so every request fails as unreachable and every probe answers false.
package com.sdk.vmsnet.http;

import com.sdk.vmsnet.http.api.HttpClient;

public class DefaultHttpClient implements HttpClient {

    private static final int CODE_SERVER_UNREACHABLE = 101;

    private int errorCode;
    private String errorMessage;

    /** Nothing is logged, so there is no debug output to switch. */
    public static void setDebugMode(boolean debug) {
    }

    @Override
    public String get(String url) {
        return unreachable(url);
    }

    @Override
    public String post(String url, String data) {
        return unreachable(url);
    }

    /** Whether the server answers at url: never, here. */
    public boolean probe(String url) {
        unreachable(url);
        return false;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    private String unreachable(String url) {
        errorCode = CODE_SERVER_UNREACHABLE;
        errorMessage = "server unreachable: " + url;
        return null;
    }
}
