/*
 * Static wrappers around android.util.Log that all check one shared flag. The flag starts true,
 * and setLogOption turns logging on or off for all five levels at once. The private constructor
 * stops anyone creating instances.
 */
package com.valrinia.intelligenceschool.module.video.live;

import android.util.Log;

public class DebugLog {

	private static boolean DEBUG = true;
	
	public static void setLogOption(boolean debugEnable) { 
		DEBUG = debugEnable; 
	}
	
	private DebugLog(){}

	public static void debug(String TAG, String msg) {
		if (DEBUG)
			Log.d(TAG, msg);
	}

	public static void verbose(String TAG, String msg) {
		if (DEBUG)
			Log.v(TAG, msg);
	}

	public static void warn(String TAG, String msg) {
		if (DEBUG)
			Log.w(TAG, msg);
	}
	
	public static void info(String TAG, String msg) {
		if (DEBUG)
			Log.i(TAG, msg);
	}
	
	public static void error(String TAG, String msg) {
		if (DEBUG)
			Log.e(TAG, msg);
	}

}
