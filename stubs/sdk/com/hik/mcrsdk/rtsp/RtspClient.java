// Stand-in for the Hikvision MCR SDK's RTSP client (com.hik.mcrsdk.rtsp), whose real library is
// native and pulls streams from media servers. This one opens no sockets: engines are created and
// released locally, but no stream server can be reached, so starting a live or playback session
// fails with ERROR_CONNECT, and commands on an engine without a session fail with ERROR_NO_SESSION.
// getLastError reports the last failure.
package com.hik.mcrsdk.rtsp;

import java.util.HashSet;
import java.util.Set;

public class RtspClient {

    private static final int NO_ERROR = 0;
    private static final int ERROR_CONNECT = 1;
    private static final int ERROR_NO_SESSION = 2;
    private static final int ERROR_NO_ENGINE = 3;

    private static RtspClient instance;

    private final Set<Integer> engines = new HashSet<>();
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
        engines.add(engineId);
        return engineId;
    }

    public synchronized int getLastError() {
        return lastError;
    }

    public synchronized boolean startRtspProc(int engineId, String url) {
        return failConnect(engineId);
    }

    public synchronized boolean playbackByTime(int engineId, String url, String deviceName, String devicePassword, ABS_TIME startTime, ABS_TIME endTime) {
        return failConnect(engineId);
    }

    public synchronized boolean stopRtspProc(int engineId) {
        return failNoSession(engineId);
    }

    public synchronized boolean pause(int engineId) {
        return failNoSession(engineId);
    }

    public synchronized boolean resume(int engineId) {
        return failNoSession(engineId);
    }

    public synchronized boolean playbackFast(int engineId) {
        return failNoSession(engineId);
    }

    public synchronized boolean playbackSlow(int engineId) {
        return failNoSession(engineId);
    }

    public synchronized boolean releaseRtspClientEngineer(int engineId) {
        if (!engines.remove(engineId)) {
            lastError = ERROR_NO_ENGINE;
            return false;
        }
        return true;
    }

    private boolean failConnect(int engineId) {
        lastError = engines.contains(engineId) ? ERROR_CONNECT : ERROR_NO_ENGINE;
        return false;
    }

    private boolean failNoSession(int engineId) {
        lastError = engines.contains(engineId) ? ERROR_NO_SESSION : ERROR_NO_ENGINE;
        return false;
    }
}
