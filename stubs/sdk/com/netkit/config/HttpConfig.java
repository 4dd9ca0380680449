// Stand-in for the Hikvision VMS client SDK's HTTP settings (com.netkit.config).
package com.netkit.config;

public class HttpConfig {

    private long connectTimeout;
    private int readTimeout;

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
