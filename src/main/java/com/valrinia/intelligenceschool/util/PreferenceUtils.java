/*
 * Stores and reads single values in the private "share_date" SharedPreferences file. It picks the
 * typed accessor from the runtime class of the value passed in.
 */
package com.valrinia.intelligenceschool.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	public static void putValue(Context context, String key, Object obj) {
		// The simple class name selects the branch, so only String, Integer, Boolean, Float and
		// Long are written. A null obj throws a NullPointerException here.
		String type = obj.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("share_date",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) obj);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) obj);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) obj);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) obj);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) obj);
		}
		// commit writes synchronously and runs even when no branch matched, in which case nothing
		// is stored.
		editor.commit();
	}

	/**
	 * obj is both the default returned when the key is absent and the selector for which typed
	 * getter to use. For example, passing 0 reads an int.
	 */
	public static Object getValue(Context context, String key, Object obj) {
		String type = obj.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("share_date",
				Context.MODE_PRIVATE);
		if ("String".equals(type)) {
			return sp.getString(key, (String) obj);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) obj);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) obj);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) obj);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) obj);
		}
		// An unsupported type, such as a Double default, returns null instead of the default.
		return null;
	}
}
