/*
 * Static helpers that pass a tag and message to Android's Log at error, debug or info level.
 */
package com.mobile.log;

import android.util.Log;

public final class Logger {

	public static void error(final String tag, final String msg) {
		Log.e(tag, msg);
	}

	public static void debug(final String tag, final String msg) {
		Log.d(tag, msg);
	}

	public static void info(final String tag, final String msg) {
		Log.i(tag, msg);
	}

}
