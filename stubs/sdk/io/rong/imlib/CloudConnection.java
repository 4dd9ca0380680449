// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imlib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The IM service's link to the replacement server (system property campus.baseUrl), which holds
 * the groups and the notifications the app's server sends: a synchronous JSON call answered with
 * its data array, or null without a server or on any failure.
 */
class CloudConnection {

    static JSONArray call(String path, String token, String name, String value) {
        String baseUrl = System.getProperty("campus.baseUrl");
        if (baseUrl == null || token == null) {
            return null;
        }
        try {
            JSONObject params = new JSONObject().put("token", token);
            if (name != null) {
                params.put(name, value);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject().put("params", params).toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            return reply.optInt("result", -1) == 0 ? reply.optJSONArray("data") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
