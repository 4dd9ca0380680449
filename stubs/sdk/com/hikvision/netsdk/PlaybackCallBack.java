// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk): receives playback stream data. No playback is
// ever opened here, so it is never called; the empty default keeps implementers that only
// register themselves compiling.
package com.hikvision.netsdk;

public interface PlaybackCallBack {

    default void fPlayDataCallBack(int playHandle, int dataType, byte[] buffer, int bufferSize) {
    }
}
