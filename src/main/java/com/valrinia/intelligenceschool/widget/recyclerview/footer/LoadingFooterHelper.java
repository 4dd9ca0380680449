/*
 * Keeps the load-more state of a RecyclerView. When the adapter is a WrapperAdapter, the state
 * lives in its LoadingFooter, and setting it creates and installs one if needed. Any other adapter
 * only gets an entry in a static map keyed by the RecyclerView. getState, setState and
 * setFooterStateWithRetry all pass through to getFooterState and the four-argument setFooterState.
 */
package com.valrinia.intelligenceschool.widget.recyclerview.footer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter.LoadingFooterState;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 读写 RecyclerView 底部加载更多的状态。Adapter 是 WrapperAdapter 时，状态由其底部的
 * LoadingFooter 显示（没有时先加上）；否则只记下状态，供加载更多的判断使用。
 */
public class LoadingFooterHelper {

    /**
     * Weak keys let an entry go away once its RecyclerView is no longer referenced elsewhere. The
     * map is static and unsynchronised.
     */
    private static final Map<RecyclerView, LoadingFooterState> plainStates = new WeakHashMap<>();

    /**
     * 没有设置过时为 Normal。
     */
    public static LoadingFooterState getFooterState(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The source is chosen on each call from the current adapter, so a state stored in the map
        // is ignored once the adapter becomes a WrapperAdapter.
        if (adapter instanceof WrapperAdapter) {
            View footer = ((WrapperAdapter) adapter).getFooterView();
            if (footer instanceof LoadingFooter) {
                return ((LoadingFooter) footer).getState();
            }
            // A WrapperAdapter with no footer, or with a footer that isn't a LoadingFooter, reads
            // as Normal.
            return LoadingFooterState.Normal;
        }
        LoadingFooterState state = plainStates.get(recyclerView);
        return state == null ? LoadingFooterState.Normal : state;
    }

    public static LoadingFooterState getState(RecyclerView recyclerView) {
        return getFooterState(recyclerView);
    }

    public static void setFooterState(Activity activity, RecyclerView recyclerView, LoadingFooterState state) {
        setFooterState(activity, recyclerView, state, null);
    }

    /**
     * @param retryListener NetWorkError 时点击底部行的回调
     */
    public static void setFooterState(Activity activity, RecyclerView recyclerView, LoadingFooterState state,
                                      View.OnClickListener retryListener) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof WrapperAdapter)) {
            // For a plain adapter nothing is shown on screen, and the retry listener is not kept.
            plainStates.put(recyclerView, state);
            return;
        }
        WrapperAdapter wrapperAdapter = (WrapperAdapter) adapter;
        LoadingFooter footer;
        // An existing LoadingFooter is reused; otherwise a new one is installed through
        // setFooterView, which refreshes the whole list.
        if (wrapperAdapter.getFooterView() instanceof LoadingFooter) {
            footer = (LoadingFooter) wrapperAdapter.getFooterView();
        } else {
            // The activity is used only as the context for a newly created footer.
            footer = new LoadingFooter(activity);
            wrapperAdapter.setFooterView(footer);
        }
        footer.setState(state, retryListener);
        // Loading scrolls to the last position, which is the footer row. For example, 2 headers +
        // 10 items + footer gives a count of 13, so it scrolls to 12.
        if (state == LoadingFooterState.Loading) {
            recyclerView.scrollToPosition(wrapperAdapter.getItemCount() - 1);
        }
    }

    public static void setState(Activity activity, RecyclerView recyclerView, LoadingFooterState state) {
        setFooterState(activity, recyclerView, state, null);
    }

    public static void setState(Activity activity, RecyclerView recyclerView, LoadingFooterState state,
                                View.OnClickListener retryListener) {
        setFooterState(activity, recyclerView, state, retryListener);
    }

    public static void setFooterStateWithRetry(Activity activity, RecyclerView recyclerView, LoadingFooterState state,
                                               View.OnClickListener retryListener) {
        setFooterState(activity, recyclerView, state, retryListener);
    }
}
