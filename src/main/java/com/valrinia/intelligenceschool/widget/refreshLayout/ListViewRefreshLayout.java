/*
 * A SwipeRefreshLayout that adds no behavior of its own; only the XML inflation constructor is
 * provided, and it passes straight through.
 */
package com.valrinia.intelligenceschool.widget.refreshLayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 包着 ListView 的下拉刷新布局。
 */
public class ListViewRefreshLayout extends SwipeRefreshLayout {

    public ListViewRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
