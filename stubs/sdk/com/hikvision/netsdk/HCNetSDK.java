// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk), whose real library is native and talks to
// cameras and recorders over the network. This one opens no sockets: no device can be reached, so
// every call that needs a device fails with NET_DVR_NETWORK_FAIL_CONNECT (7, "connecting to the
// device failed"), which NET_DVR_GetLastError reports. Local calls succeed.
package com.hikvision.netsdk;

public class HCNetSDK {

    public static final int NET_DVR_SYSHEAD = 1;

    private static final int NET_DVR_NOERROR = 0;
    private static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;

    private static HCNetSDK instance;

    private int lastError = NET_DVR_NOERROR;

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }

    public synchronized boolean NET_DVR_Init() {
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public String NET_DVR_GetSDKVersion() {
        return "stand-in";
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }

    /** There is no native log to write. */
    public synchronized boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDelete) {
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public synchronized int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 deviceInfo) {
        return failHandle();
    }

    public synchronized int NET_DVR_FindFile_V30(int userId, NET_DVR_FILECOND findCond) {
        return failHandle();
    }

    public synchronized int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 findData) {
        return failHandle();
    }

    public synchronized boolean NET_DVR_FindClose_V30(int findHandle) {
        return fail();
    }

    public synchronized int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack, boolean blocked) {
        return failHandle();
    }

    public synchronized boolean NET_DVR_StopRealPlay(int realHandle) {
        return fail();
    }

    public synchronized int NET_DVR_PlayBackByTime(int userId, int channel, NET_DVR_TIME startTime, NET_DVR_TIME stopTime) {
        return failHandle();
    }

    public synchronized boolean NET_DVR_SetPlayDataCallBack(int playHandle, PlaybackCallBack callBack) {
        return fail();
    }

    public synchronized boolean NET_DVR_PlayBackControl_V40(int playHandle, int controlCode, byte[] inBuffer, int inLength, Object outBuffer) {
        return fail();
    }

    public synchronized boolean NET_DVR_StopPlayBack(int playHandle) {
        return fail();
    }

    public synchronized int NET_DVR_GetPlayBackPos(int playHandle) {
        return failHandle();
    }

    private int failHandle() {
        lastError = NET_DVR_NETWORK_FAIL_CONNECT;
        return -1;
    }

    private boolean fail() {
        lastError = NET_DVR_NETWORK_FAIL_CONNECT;
        return false;
    }
}
