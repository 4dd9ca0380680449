package com.mobile.playback;

/**
 * HikNetPlayer keeps one instance, set through setCallback, which ignores null.
 */
public interface PlayControl
{
    /* return data callback */
    void onDataCallback(final int dataType, final byte[] datas, final int size);

    /* return state info */
    void onMessageCallback(final int messageType, final int messageCode, final byte[] info);
}
