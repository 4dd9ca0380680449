/*
 * Scroll listener that calls onLoadMore each time the list comes to rest at its bottom, passing
 * the state read from LoadingFooterHelper.
 */
package com.valrinia.intelligenceschool.widget.recyclerview.listener;

import android.support.v7.widget.RecyclerView;

import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

/**
 * 列表停止滚动且已到底部时回调 onLoadMore，并带上当前底部加载状态。
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The call needs an idle scroll state, at least one child, and no room left to scroll down
        // (direction 1). It fires again every time scrolling stops there, so the passed state is
        // what tells a list that is already Loading or at TheEnd.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0
                && !recyclerView.canScrollVertically(1)) {
            onLoadMore(recyclerView, LoadingFooterHelper.getFooterState(recyclerView));
        }
    }

    public abstract void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state);
}
