/*
 * Short toasts built on the application context from EleedaApplication, so callers need no Context
 * of their own. One overload takes text and the other a string resource id.
 */
package com.valrinia.intelligenceschool.widget;

import android.widget.Toast;

import com.valrinia.intelligenceschool.app.EleedaApplication;

/**
 * 全局短提示，使用应用 Context，非界面类也可调用。
 */
public class ToastHelper {

    public static void showShortToast(String message) {
        Toast.makeText(EleedaApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(int resId) {
        Toast.makeText(EleedaApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
