/*
 * Mutable host and path pair; VmsClient.getRealPlayUrl passes one to ResultParser.parseRealPlay to
 * be filled from the server reply.
 */
package com.c.vmsnet;

public class StringPair {
    private String host;
    private String path;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
