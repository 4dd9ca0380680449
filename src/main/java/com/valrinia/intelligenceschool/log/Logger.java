/*
 * Static wrappers over android.util.Log that fall back to one fixed tag when no tag is given.
 */
package com.valrinia.intelligenceschool.log;

import android.util.Log;

/**
 * 应用日志，写到 android.util.Log；两个参数时第一个是标签（字符串或类）。
 */
public class Logger
{
    private static final String TAG = "EleedaApp";

    /**
     * String.valueOf lets any object, null included, be logged as text.
     */
    public static void debug(Object msg)
    {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(Object tag, String msg)
    {
        Log.d(tagOf(tag), msg);
    }

    public static void info(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void error(Object tag, String msg)
    {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    public static void log(String msg)
    {
        Log.d(TAG, msg);
    }

    /**
     * A Class becomes its simple name, so Logger.class gives "Logger"; anything else, null
     * included, goes through String.valueOf.
     */
    private static String tagOf(Object tag)
    {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }
}
