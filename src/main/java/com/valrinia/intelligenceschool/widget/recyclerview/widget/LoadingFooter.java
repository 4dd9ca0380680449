/*
 * A load-more row holding a spinner and a text line. setState shows or hides each part for the
 * given state, sets the text and attaches the retry listener only for NetWorkError. The
 * constructor starts the row in Normal, which hides everything, and LoadingFooterHelper reads the
 * current state back through getState.
 */
package com.valrinia.intelligenceschool.widget.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载更多行：Normal 时不显示，Loading 显示转圈和"正在加载..."，
 * TheEnd 显示"没有更多了"，NetWorkError 显示可点击重试的提示。
 */
public class LoadingFooter extends LinearLayout {

    private LoadingFooterState state = LoadingFooterState.Normal;
    private ProgressBar progressBar;
    private TextView textView;
    private int rowHeight;

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The row height is 45dp in pixels; the spinner is half of it, and its right margin is
        // half of the spinner.
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context);
        // At density 2, rowHeight is 90, so the spinner is 45px with a 22px right margin.
        int size = rowHeight / 2;
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = size / 2;
        addView(progressBar, progressParams);

        textView = new TextView(context);
        textView.setTextColor(0xFF999999);
        textView.setTextSize(14);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(LoadingFooterState.Normal, null);
    }

    public LoadingFooterState getState() {
        return state;
    }

    /**
     * Normal 时内容全部隐藏、高度为 0（列表项设为 GONE 仍会占位）。
     *
     * @param retryListener 只在 NetWorkError 时响应点击
     */
    public void setState(LoadingFooterState state, View.OnClickListener retryListener) {
        this.state = state;
        // Any earlier listener and clickability are cleared on each call, so a retry handler set
        // for NetWorkError doesn't stay active in later states.
        setOnClickListener(null);
        setClickable(false);
        // In Normal the minimum height is 0 and both children are GONE, so the row collapses to
        // its padding.
        setMinimumHeight(state == LoadingFooterState.Normal ? 0 : rowHeight);
        textView.setVisibility(state == LoadingFooterState.Normal ? GONE : VISIBLE);
        progressBar.setVisibility(state == LoadingFooterState.Loading ? VISIBLE : GONE);
        // Normal has no case here, so its old text stays but is hidden.
        switch (state) {
            case Loading:
                textView.setText("正在加载...");
                break;
            case TheEnd:
                textView.setText("没有更多了");
                break;
            case NetWorkError:
                textView.setText("网络不给力，点击重试");
                // This is the only state in which the row takes a click listener.
                setOnClickListener(retryListener);
                break;
        }
    }

    public enum LoadingFooterState {
        /**正常状态，不显示*/
        Normal,
        /**已加载全部*/
        TheEnd,
        /**加载中*/
        Loading,
        /**网络异常*/
        NetWorkError
    }
}
