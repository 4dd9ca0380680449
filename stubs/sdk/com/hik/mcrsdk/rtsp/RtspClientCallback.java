// Stand-in for the Hikvision MCR SDK's RTSP client (com.hik.mcrsdk.rtsp): receives stream data and
// messages of an engine.
package com.hik.mcrsdk.rtsp;

public interface RtspClientCallback {

    void onDataCallBack(int engineId, int dataType, byte[] data, int length, int timeStamp, int packetNo, int reserved);

    void onMessageCallBack(int engineId, int messageType, int messageCode, int reserved1, int reserved2);
}
