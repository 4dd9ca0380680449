// Stand-in for the Hikvision VMS client SDK (com.sdk.vmsnet): an HTTP client for the VMS. A failed
// request returns null and leaves its reason in getErrorCode/getErrorMessage.
package com.sdk.vmsnet.http.api;

public interface HttpClient {

    String get(String url);

    String post(String url, String data);

    int getErrorCode();

    String getErrorMessage();
}
