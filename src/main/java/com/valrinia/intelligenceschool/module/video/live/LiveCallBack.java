/*
 * Lets LiveControl report integer status codes to LiveActivity, which implements this interface.
 */
package com.valrinia.intelligenceschool.module.video.live;

public interface LiveCallBack {
    void onMessageCallback(int message);
}
