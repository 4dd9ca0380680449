/*
 * Serializable holder for one login's settings and results. VmsClient.login passes it to
 * ResultParser.parseLogin, then reads back its stream info and priority and sets the verified and
 * keep-alive flags; before posting it also writes the server configuration's timeout into the page
 * index. Most fields have only setters, and the lists and channel items are public and mutable, so
 * they are shared with whoever holds the object.
 */
package com.c.vmsnet;

import com.sdk.vmsnet.bean.stream.StreamInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginConfig implements Serializable {

    public static final Integer STATE_1 = Integer.valueOf(1);
    public static final Integer STATE_2 = Integer.valueOf(2);
    public static final Integer STATE_3 = Integer.valueOf(3);
    public static final Integer STATE_4 = Integer.valueOf(4);
    public static final Integer STATE_5 = Integer.valueOf(5);
    public static final Integer STATE_6 = Integer.valueOf(6);
    public static final Integer STATE_7 = Integer.valueOf(7);

    /**
     * Label and count pair; it implements Serializable so the enclosing config, whose fields hold
     * these items, can be serialized.
     */
    public static class ChannelItem implements Serializable {

        private String label;
        private int count;

        public void setLabel(String lab) {
            this.label = lab;
        }

        public void setCount(int count) {
            this.count = count;
        }

    }
    
    public ChannelItem fallback = new ChannelItem();

    private String serverUrl;

    public List<ChannelItem> entries = new ArrayList<ChannelItem>();
    public ChannelItem primary = new ChannelItem();
    public ChannelItem secondary = new ChannelItem();
    public ChannelItem tertiary = new ChannelItem();
    private String token;
    private String sessionId;
    private String language;
    private String deviceId;
    private String extraParams = "";

    private int maxResults;
    private int startIndex;
    private int pageIndex;
    private int pageCount;
    /**
     * VmsClient.login treats null here after parsing as an unverified, not-logged-in session and
     * non-null as logged in.
     */
    private StreamInfo streamInfo;
    private long timeout;
    private boolean debug = false;
    private boolean verifyCert = true;
    private int retryCount;
    private boolean autoRetry;
    private boolean encrypted;
    /**
     * Both id lists start empty with room for one element.
     */
    private List<Integer> channelIds = new ArrayList<>(1);
    private List<Integer> presetIds = new ArrayList<>(1);
    /**
     * Stays -1 unless parsing sets it; VmsClient.login then probes HTTPS in the background for -1,
     * switches to HTTPS for 0, and leaves the protocol unchanged for any other value.
     */
    private int priority = -1;
    public List<CameraInfo> cameras = new ArrayList<>();

    private boolean verified;
    private boolean keepAlive;

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public void setStreamInfo(StreamInfo stream) {
        this.streamInfo = stream;
    }

    public void setKeepAlive(boolean keep) {
        this.keepAlive = keep;
    }

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String lan) {
        language = lan;
    }

    /**
     * Keeps the caller's list object, so later changes to that list show through here.
     */
    public void setChannelIds(List<Integer> ids) {
        this.channelIds = ids;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setVerifyCert(boolean verifyCert) {
        this.verifyCert = verifyCert;
    }

    public void setStartIndex(int index) {
        startIndex = index;
    }

    /**
     * VmsClient.login fills this with the server configuration's timeout, 0 if the configuration
     * request got no response.
     */
    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public void setMaxResults(int max) {
        maxResults = max;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Takes an int and widens it into the long field.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sess) {
        sessionId = sess;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
