/*
 * Shows a modal spinner with one line of text. The line starts as a default wait message, and
 * setMessage or setMessageRes replaces it.
 */
package com.valrinia.intelligenceschool.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

/**
 * 模态等待对话框：转圈加提示文字，点击外部不会关闭。
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.widget_dialog_loading);
        // Only outside touches are blocked; cancelable is left as is, so the back key can still
        // close the dialog.
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.tvLoadingMessage);
        messageView.setText("请稍候...");
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageRes(int messageRes) {
        // The int is looked up as a string resource id, and an id that isn't a string resource
        // fails at lookup.
        messageView.setText(messageRes);
    }
}
