/*
 * Server configuration filled by ResultParser.parseServerConfig: address parts, protocol, retry
 * count and timeout. VmsClient.login puts the retry count into the login data and the timeout into
 * LoginConfig's page index.
 */
package com.c.vmsnet;

public class VersionInfo {

    public static String VERSION_1_5 = "V1.5.0";
    public static String VERSION_1_6 = "V1.6.0";
    
    private String ip;
    private String port;
    private String protocol;
    /**
     * Both default to 0, which login uses when the configuration request gets no response.
     */
    private int retryTimes = 0;
    private int timeoutMs = 0;

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int times) {
        retryTimes = times;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int ms) {
        timeoutMs = ms;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

}
