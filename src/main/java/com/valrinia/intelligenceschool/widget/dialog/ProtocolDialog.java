/*
 * Asks for consent to the user agreement and privacy policy. All four clickable views share one
 * onClick, which routes each click by view id to the matching OnProtocolClickListener callback.
 * The dialog can't be cancelled and never dismisses itself, so the refuse and agree callbacks
 * decide whether it closes.
 */
package com.valrinia.intelligenceschool.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.valrinia.intelligenceschool.R;

/**
 * 首次启动的用户协议与隐私政策确认框：两个协议链接和"不同意"/"同意"按钮，
 * 点击都交给 OnProtocolClickListener，对话框本身不能取消。
 */
public class ProtocolDialog extends Dialog implements View.OnClickListener {

    private OnProtocolClickListener listener;

    public ProtocolDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.widget_dialog_protocol);
        setCancelable(false);
        findViewById(R.id.tvUserProtocol).setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.tvProtocolRefuse).setOnClickListener(this);
        findViewById(R.id.tvProtocolAgree).setOnClickListener(this);
    }

    public void setListener(OnProtocolClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks made before setListener is called, or after it is set to null, are dropped
        // without effect.
        if (listener == null) {
            return;
        }
        // Ids other than the four wired in the constructor fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.tvUserProtocol:
                listener.onUserProtocolClick(view);
                break;
            case R.id.tvPrivacyPolicy:
                listener.onPrivacyPolicyClick(view);
                break;
            case R.id.tvProtocolRefuse:
                listener.onRefuseClick(view);
                break;
            case R.id.tvProtocolAgree:
                listener.onAgreeClick(view);
                break;
        }
    }

    /**
     * Each callback receives the view that was clicked.
     */
    public interface OnProtocolClickListener {
        void onUserProtocolClick(View view);

        void onPrivacyPolicyClick(View view);

        void onRefuseClick(View view);

        void onAgreeClick(View view);
    }
}
