// Stand-in for the Hikvision MCR SDK's RTSP client (com.hik.mcrsdk.rtsp), whose real library is
// native and pulls streams from media servers. This one opens no sockets and commands no device: a
// started live or playback session hands its engine's callback a stream header (data type 1) and
// one frame (type 2), both holding the session's URL, as a camera that sends a single picture
// would. Pause, resume, fast and slow act on a started session; commands on an engine without one
// fail with ERROR_NO_SESSION. getLastError reports the last failure.
package com.hik.mcrsdk.rtsp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RtspClient {

    private static final int NO_ERROR = 0;
    private static final int ERROR_NO_SESSION = 2;
    private static final int ERROR_NO_ENGINE = 3;

    private static final int DATA_HEADER = 1;
    private static final int DATA_STREAM = 2;

    private static RtspClient instance;

    private final Map<Integer, RtspClientCallback> engines = new HashMap<>();
    private final Set<Integer> sessions = new HashSet<>();
    private int nextEngineId = 0;
    private int lastError = NO_ERROR;

    /** There is no native library to load. */
    public static void initLib() {
    }

    public static synchronized RtspClient getInstance() {
        if (instance == null) {
            instance = new RtspClient();
        }
        return instance;
    }

    public synchronized int createRtspClientEngine(RtspClientCallback callback, int transMethod) {
        int engineId = nextEngineId++;
        engines.put(engineId, callback);
        return engineId;
    }

    public synchronized int getLastError() {
        return lastError;
    }

    public synchronized boolean startRtspProc(int engineId, String url) {
        return startSession(engineId, url);
    }

    public synchronized boolean playbackByTime(int engineId, String url, String deviceName, String devicePassword, ABS_TIME startTime, ABS_TIME endTime) {
        return startSession(engineId, url);
    }

    public synchronized boolean stopRtspProc(int engineId) {
        return checkSession(engineId) && sessions.remove(engineId);
    }

    public synchronized boolean pause(int engineId) {
        return checkSession(engineId);
    }

    public synchronized boolean resume(int engineId) {
        return checkSession(engineId);
    }

    public synchronized boolean playbackFast(int engineId) {
        return checkSession(engineId);
    }

    public synchronized boolean playbackSlow(int engineId) {
        return checkSession(engineId);
    }

    public synchronized boolean releaseRtspClientEngineer(int engineId) {
        sessions.remove(engineId);
        if (engines.remove(engineId) == null) {
            lastError = ERROR_NO_ENGINE;
            return false;
        }
        return true;
    }

    private boolean startSession(int engineId, String url) {
        RtspClientCallback callback = engines.get(engineId);
        if (callback == null) {
            lastError = ERROR_NO_ENGINE;
            return false;
        }
        sessions.add(engineId);
        byte[] data = url.getBytes();
        callback.onDataCallBack(engineId, DATA_HEADER, data, data.length, 0, 0, 0);
        callback.onDataCallBack(engineId, DATA_STREAM, data, data.length, 0, 1, 0);
        return true;
    }

    private boolean checkSession(int engineId) {
        if (!sessions.contains(engineId)) {
            lastError = engines.containsKey(engineId) ? ERROR_NO_SESSION : ERROR_NO_ENGINE;
            return false;
        }
        return true;
    }
}
