// Stand-in for the Hikvision PlayM4 player SDK (org.MediaPlayer.PlayM4), whose real decoder is
// native. This one hands out play ports and accepts streams, files, windows and commands for them,
// but decodes nothing: each block of stream data put into a playing port counts as one frame shown
// and goes to the display callback; no file ever ends, so the file-end callback is never called;
// the calls that need a decoded picture (OSD time, JPEG capture, picture size) fail. A call on a
// port that is not open fails with PORT_NOT_OPEN; getLastError reports the last failure.
// getState(holder) tells what a port does on a surface: "playing", "paused" or "stopped".
package org.MediaPlayer.PlayM4;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Player {

    private static final int MAX_PORTS = 16;

    private static final int NO_ERROR = 0;
    private static final int PORT_NOT_OPEN = 1;
    private static final int NO_DECODED_FRAME = 2;
    private static final int FILE_NOT_FOUND = 3;
    private static final int NO_FREE_PORT = 4;

    private static Player instance;

    /** Open ports and what each was asked. */
    private final Map<Integer, Port> openPorts = new HashMap<>();
    private int lastError = NO_ERROR;

    public static synchronized Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    private static class Port {
        PlayerCallBack.PlayerDisplayCB display;
        SurfaceHolder holder;
        String state = "open";
    }

    /** What the port playing on holder does, or null when none does. */
    public synchronized String getState(SurfaceHolder holder) {
        for (Port open : openPorts.values()) {
            if (open.holder == holder) {
                return open.state;
            }
        }
        return null;
    }

    public static class MPInteger {
        public int value;
    }

    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
        public int ms;
    }

    /** The lowest free port, or -1 when all are in use. */
    public synchronized int getPort() {
        for (int port = 0; port < MAX_PORTS; port++) {
            if (!openPorts.containsKey(port)) {
                openPorts.put(port, new Port());
                return port;
            }
        }
        lastError = NO_FREE_PORT;
        return -1;
    }

    public synchronized boolean freePort(int port) {
        if (openPorts.remove(port) == null) {
            lastError = PORT_NOT_OPEN;
            return false;
        }
        return true;
    }

    public synchronized int getLastError(int port) {
        return lastError;
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        return checkPort(port);
    }

    public synchronized boolean openStream(int port, byte[] header, int headerSize, int bufferSize) {
        return checkPort(port);
    }

    public synchronized boolean closeStream(int port) {
        return checkPort(port);
    }

    /** While the port plays, the block is shown as one frame: the display callback gets it. */
    public synchronized boolean inputData(int port, byte[] data, int size) {
        if (!checkPort(port)) {
            return false;
        }
        Port open = openPorts.get(port);
        if ("playing".equals(open.state) && open.display != null) {
            open.display.onDisplay(port, data, size, 0, 0, 0, 0, 0);
        }
        return true;
    }

    public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB callBack) {
        if (!checkPort(port)) {
            return false;
        }
        openPorts.get(port).display = callBack;
        return true;
    }

    public synchronized boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB callBack) {
        return checkPort(port);
    }

    public synchronized boolean play(int port, SurfaceHolder holder) {
        if (!checkPort(port)) {
            return false;
        }
        openPorts.get(port).holder = holder;
        openPorts.get(port).state = "playing";
        return true;
    }

    public synchronized boolean stop(int port) {
        return setState(port, "stopped");
    }

    /** pause 1 pauses, 0 resumes. */
    public synchronized boolean pause(int port, int pause) {
        return setState(port, pause == 1 ? "paused" : "playing");
    }

    public synchronized boolean fast(int port) {
        return checkPort(port);
    }

    public synchronized boolean slow(int port) {
        return checkPort(port);
    }

    public synchronized boolean playSound(int port) {
        return checkPort(port);
    }

    public synchronized boolean stopSound() {
        return true;
    }

    public synchronized boolean setVideoWindow(int port, int regionNum, SurfaceHolder holder) {
        return checkPort(port);
    }

    public synchronized boolean setDisplayRegion(int port, int regionNum, Rect srcRect, SurfaceHolder holder, int enable) {
        return checkPort(port);
    }

    public synchronized boolean setDisplayBuf(int port, int frameNum) {
        return checkPort(port);
    }

    public synchronized boolean getSystemTime(int port, MPSystemTime time) {
        return failNoFrame(port);
    }

    public synchronized boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger jpegSize) {
        return failNoFrame(port);
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        return failNoFrame(port);
    }

    public synchronized boolean openFile(int port, String path) {
        if (!checkPort(port)) {
            return false;
        }
        if (path == null || !new File(path).isFile()) {
            lastError = FILE_NOT_FOUND;
            return false;
        }
        return true;
    }

    public synchronized boolean closeFile(int port) {
        return checkPort(port);
    }

    /** Nothing is decoded, so a file has no known length: 0 ms. */
    public synchronized long getFileTime(int port) {
        return checkPort(port) ? 0 : -1;
    }

    public synchronized int getPlayedTime(int port) {
        return checkPort(port) ? 0 : -1;
    }

    public synchronized boolean setPlayedTimeEx(int port, int time) {
        return checkPort(port);
    }

    public synchronized boolean setPlayPos(int port, float position) {
        return checkPort(port);
    }

    public synchronized float getPlayPos(int port) {
        return checkPort(port) ? 0f : -1f;
    }

    /** Input data is dropped at once, so nothing waits in the source buffer. */
    public synchronized int getSourceBufferRemain(int port) {
        return checkPort(port) ? 0 : -1;
    }

    private boolean setState(int port, String state) {
        if (!checkPort(port)) {
            return false;
        }
        openPorts.get(port).state = state;
        return true;
    }

    private boolean checkPort(int port) {
        if (!openPorts.containsKey(port)) {
            lastError = PORT_NOT_OPEN;
            return false;
        }
        return true;
    }

    private boolean failNoFrame(int port) {
        if (checkPort(port)) {
            lastError = NO_DECODED_FRAME;
        }
        return false;
    }
}
