package com.c.vmsnet;

import android.util.Log;

/**
 * Log of the VMS client. Debug lines are written only in debug mode; info lines always.
 */
public class Logger {

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
