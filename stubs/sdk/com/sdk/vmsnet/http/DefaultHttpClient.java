// Stand-in for the Hikvision VMS client SDK (com.sdk.vmsnet): plain HTTP to the VMS platform at the
// address the caller gives (the camera's playUrl, which the campus server points at itself). A
// failed request returns null and leaves its reason in getErrorCode/getErrorMessage.
package com.sdk.vmsnet.http;

import com.sdk.vmsnet.http.api.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpClient implements HttpClient {

    private static final int CODE_SERVER_UNREACHABLE = 101;

    private int errorCode;
    private String errorMessage;

    /** Nothing is logged, so there is no debug output to switch. */
    public static void setDebugMode(boolean debug) {
    }

    @Override
    public String get(String url) {
        return request(url, null);
    }

    /** data is sent as a form body; null sends an empty one. */
    @Override
    public String post(String url, String data) {
        return request(url, data == null ? "" : data);
    }

    /** Whether the server answers at url. */
    public boolean probe(String url) {
        return get(url) != null;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    private String request(String url, String data) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return fail("server answered " + connection.getResponseCode() + ": " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return fail("server unreachable: " + url);
        }
    }

    private String fail(String message) {
        errorCode = CODE_SERVER_UNREACHABLE;
        errorMessage = message;
        return null;
    }
}
