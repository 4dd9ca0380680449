/*
 * Full-size white overlay that shows a spinner and a message for the loading state, a message for
 * the network-error and no-data states, or hides itself. setErrorType switches the views and
 * records the state. getErrorState exposes that state, so a click handler set through
 * setOnLayoutClickListener can decide whether to reload.
 */
package com.valrinia.intelligenceschool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 盖在内容上的状态页：1 网络错误（可点击重试），2 加载中，3 没有数据，4 隐藏。初始为加载中。
 */
public class EmptyLayout extends LinearLayout {

    /**
     * State codes accepted by setErrorType. Any other value hides the layout, as HIDE_LAYOUT does.
     */
    private static final int NETWORK_ERROR = 1;
    private static final int NETWORK_LOADING = 2;
    private static final int NODATA = 3;
    private static final int HIDE_LAYOUT = 4;

    private int errorState;
    private ProgressBar progressBar;
    private TextView messageText;
    private View.OnClickListener layoutClickListener;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Opaque white so the overlay covers the content beneath it.
        setBackgroundColor(0xFFFFFFFF);

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageText = new TextView(context);
        messageText.setTextColor(0xFF999999);
        messageText.setTextSize(15);
        messageText.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The top margin is 20 pixels, not dp.
        textParams.topMargin = 20;
        addView(messageText, textParams);

        // This listener is installed once and forwards to layoutClickListener. The caller's
        // listener can therefore be replaced or left null without touching the view's own click
        // handling. Taps in every visible state reach it, including loading.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutClickListener != null) {
                    layoutClickListener.onClick(v);
                }
            }
        });
        setErrorType(NETWORK_LOADING);
    }

    public int getErrorState() {
        return errorState;
    }

    public void setErrorType(int type) {
        // The raw value is stored even when it is unknown, while the view falls back to hidden for
        // it.
        errorState = type;
        setVisibility(VISIBLE);
        switch (type) {
            case NETWORK_ERROR:
                progressBar.setVisibility(GONE);
                messageText.setText("网络异常，点击重新加载");
                setClickable(true);
                break;
            case NETWORK_LOADING:
                progressBar.setVisibility(VISIBLE);
                messageText.setText("加载中...");
                setClickable(true);
                break;
            case NODATA:
                progressBar.setVisibility(GONE);
                messageText.setText("暂无数据");
                setClickable(true);
                break;
            case HIDE_LAYOUT:
            default:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * 点击状态页的回调，调用方按 getErrorState() 决定是否重试。
     */
    public void setOnLayoutClickListener(View.OnClickListener listener) {
        layoutClickListener = listener;
    }
}
