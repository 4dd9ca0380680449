/*
 * Reports whether the system has an active network that is currently connected, using the
 * application context so callers need not pass one.
 */
package com.valrinia.intelligenceschool.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valrinia.intelligenceschool.app.EleedaApplication;

/**
 * 描述:网络连接辅助类
 */
public class NetworkUtils
{
    /**
     * 判断是否网络已连接
     * 
     * @return true 有网络连接，false 无网络连接
     */
    public static boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) EleedaApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing active network gives false before isConnected is called. Connected means the
        // link is up, not that a server is reachable.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
