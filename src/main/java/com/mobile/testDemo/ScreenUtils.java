/*
 * Reports the screen width in pixels, reading the window's display metrics once and caching
 * density, height and width in static fields.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display screen related utility class;
 *
 */
public class ScreenUtils {
	private static void loadMetrics(Context contex) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) contex).getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		heightPixels = dm.heightPixels;
		widthPixels = dm.widthPixels;
	}

	private static float density = 0.0f;
	private static float heightPixels = 0;
	private static float widthPixels = 0;

	/** Get screen width in pixels */
	public static float getScreenWidth(Context contex) {
		// Zero means the metrics are not loaded yet; the context must then be an Activity, because
		// loadMetrics casts it.
		if (0.0f == widthPixels) {
			loadMetrics(contex);
		}
		return widthPixels;
	}
}
