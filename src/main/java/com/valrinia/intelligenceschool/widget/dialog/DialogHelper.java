/*
 * Shortcuts that return a preset CustomDialog.Builder, so callers can still add a title or change
 * the buttons before calling create() and show().
 */
package com.valrinia.intelligenceschool.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 创建常用 CustomDialog.Builder 的工厂方法。
 */
public class DialogHelper {

    /**
     * 只有内容和"确定"按钮，点击后关闭。
     */
    public static CustomDialog.Builder createWithMessage(Context context, String message) {
        // A null listener leaves the button only closing the dialog.
        return new CustomDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null);
    }

    /**
     * 内容和"确定"按钮，listener 可为 null。
     */
    public static CustomDialog.Builder createWithConfirm(Context context, String message,
                                                         DialogInterface.OnClickListener positiveListener) {
        return new CustomDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", positiveListener);
    }

    /**
     * 内容和"确定"、"取消"两个按钮。
     */
    public static CustomDialog.Builder createWithConfirmAndCancel(Context context, String message,
                                                                  DialogInterface.OnClickListener positiveListener,
                                                                  DialogInterface.OnClickListener negativeListener) {
        // Delegates with fixed labels; the builder would produce these same labels for empty text
        // as well.
        return createWithMessageAndButtons(context, message, "确定", "取消", positiveListener, negativeListener);
    }

    /**
     * 内容和调用方命名的两个按钮。
     */
    public static CustomDialog.Builder createWithMessageAndButtons(Context context, String message,
                                                                   String positiveText, String negativeText,
                                                                   DialogInterface.OnClickListener positiveListener,
                                                                   DialogInterface.OnClickListener negativeListener) {
        // Null or empty labels fall back to "确定" and "取消" inside the builder, and the second
        // button is always shown.
        return new CustomDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);
    }
}
