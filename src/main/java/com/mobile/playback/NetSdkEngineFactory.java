package com.mobile.playback;

import android.net.Uri;

/**
 * Picks the stream engine for a play Uri by its scheme: "hik" (e.g.
 * hik://host:8000/live?userId=1&channelNo=0&streamType=1) gives an HCNetSDK device engine, "rtsp" (the
 * URLs the VMS hands out) an RTSP engine. Any other Uri has no engine and gives null.
 */
public final class NetSdkEngineFactory
{
    private static final String SCHEME_HIK = "hik";
    private static final String SCHEME_RTSP = "rtsp";

    public static PlaybackController create(Uri uri)
    {
        if (null == uri || null == uri.getScheme())
        {
            return null;
        }

        String scheme = uri.getScheme().toLowerCase();
        if (SCHEME_HIK.equals(scheme))
        {
            return new HikNetPlayer();
        }
        if (SCHEME_RTSP.equals(scheme))
        {
            return new RtspEngine();
        }
        return null;
    }

    public static PlaybackController createEngine(Uri uri)
    {
        return create(uri);
    }
}
