/*
 * Keeps at most one "connecting" LoadingDialog in static fields, together with the Context that
 * showed it, so a screen can only close a dialog it opened itself.
 */
package com.valrinia.intelligenceschool.widget.rongyun;

import android.content.Context;

import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

/**
 * 按界面显示/关闭的"连接中"等待框，同一时间只保留一个 LoadingDialog。
 */
public class ConnectingDialog {

    private static LoadingDialog dialog;
    private static Context owner;

    public static void show(Context context) {
        // Because owner is compared with itself, this closes any earlier dialog before the new one
        // replaces it.
        dismiss(owner);
        dialog = new LoadingDialog(context);
        dialog.setMessage("连接中...");
        owner = context;
        dialog.show();
    }

    /**
     * 只关闭由该 context 显示的等待框。
     */
    public static void dismiss(Context context) {
        // This is a reference comparison, so a dismiss from any other Context leaves the current
        // dialog open.
        if (dialog != null && owner == context) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            owner = null;
        }
    }
}
