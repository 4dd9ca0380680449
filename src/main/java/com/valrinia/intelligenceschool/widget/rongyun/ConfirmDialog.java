/*
 * Shows a message dialog through DialogHelper and forwards a confirm click to a ConfirmListener;
 * one shared ConfirmDialog instance is created lazily on the first getInstance call and reused
 * afterwards.
 */
package com.valrinia.intelligenceschool.widget.rongyun;

import android.content.Context;
import android.content.DialogInterface;

import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;

/**
 * 确认框：显示提示内容和"确定"/"取消"，点确定时回调 ConfirmListener。
 */
public class ConfirmDialog {

    private static ConfirmDialog instance;

    public static ConfirmDialog getInstance() {
        if (instance == null) {
            instance = new ConfirmDialog();
        }
        return instance;
    }

    public void show(Context context, String message, final ConfirmListener listener) {
        // A new dialog is built and shown on every call; the second listener argument is null, so
        // only the confirm click reaches code here.
        DialogHelper.createWithConfirmAndCancel(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener may be null, in which case the click does nothing here.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        }, null).create().show();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
