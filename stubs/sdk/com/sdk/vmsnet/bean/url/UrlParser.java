// Stand-in for the Hikvision VMS client SDK (com.sdk.vmsnet): turns a server address as the user
// typed it ("host[:port]", with or without "http://" or "https://" and a trailing "/") into the
// server's base URLs.
package com.sdk.vmsnet.bean.url;

public class UrlParser {

    /** host[:port], or null when no server was given. */
    private final String address;

    public UrlParser(String server) {
        if (server == null || server.trim().length() == 0) {
            address = null;
            return;
        }
        String s = server.trim();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        address = s;
    }

    public String getHttpUrl() {
        return address == null ? null : "http://" + address;
    }

    public String getHttpsUrl() {
        return address == null ? null : "https://" + address;
    }

    public String getAddress() {
        return address;
    }
}
