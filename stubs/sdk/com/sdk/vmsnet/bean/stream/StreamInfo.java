// Stand-in for the Hikvision VMS client SDK (com.sdk.vmsnet): where the VMS serves streams, as a
// login answer describes it.
package com.sdk.vmsnet.bean.stream;

public class StreamInfo {

    /** host[:port] of the stream server. */
    private String address;
    /** Path of the stream service below the base URL, without a leading "/". */
    private String path;

    /** The stream server's base URL, ending in "/". */
    public String getBaseUrl(boolean https) {
        return (https ? "https://" : "http://") + address + "/";
    }

    public String getFullUrl(boolean https) {
        return getBaseUrl(https) + path;
    }
}
