// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk): receives playback stream data. No playback is
// ever opened here, so nothing is ever delivered.
package com.hikvision.netsdk;

public interface PlaybackCallBack {
    void fPlayDataCallBack(int iPlaybackHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
