/*
 * Wraps an inner adapter so positions run [headers][inner items][optional footer]. Header view
 * types are Integer.MIN_VALUE plus the header index, and the footer uses one fixed type. Inner
 * types pass through unchanged. Header and footer views use FixedViewHolder and are never bound.
 * An observer on the inner adapter forwards its change events shifted by the header count.
 */
package com.valrinia.intelligenceschool.widget.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装列表 Adapter，在内容前加头部 View，在末尾加一个底部 View（加载更多行）。
 * 内部 Adapter 的数据变化会按头部数目偏移后转发。
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inner view types must not fall between MIN_VALUE and MIN_VALUE plus the header count, or
     * equal TYPE_FOOTER, or they would be taken for headers or the footer.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    /**
     * Placing the footer 10000 above the header base leaves room for up to 10000 headers before
     * the types collide.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 10000;

    private RecyclerView.Adapter innerAdapter;
    private List<View> headerViews = new ArrayList<>();
    private View footerView;

    /**
     * Converts inner positions to outer ones by adding the current number of headers.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With 2 headers, an inner change at 3 with a count of 2 becomes outer positions 5..6.
            notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A range move is sent one item at a time. For example, with 1 header, moving inner 0
            // to 4 becomes notifyItemMoved(1, 5).
            int headerCount = headerViews.size();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headerCount + i, toPosition + headerCount + i);
            }
        }
    };

    public WrapperAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Registered once here, so inner changes reach whatever RecyclerView this wrapper is
        // attached to.
        innerAdapter.registerAdapterDataObserver(observer);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // A full refresh, because adding a header shifts every later position by one.
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View view) {
        footerView = view;
        // Passing null removes the footer row, since getItemCount counts it only when non-null.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 2 headers + 10 items + a footer gives 13.
        return headerViews.size() + innerAdapter.getItemCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = headerViews.size();
        if (position < headerCount) {
            // The type encodes the header index so onCreateViewHolder can find the header view
            // again.
            return TYPE_HEADER_BASE + position;
        }
        int innerCount = innerAdapter.getItemCount();
        if (position - headerCount < innerCount) {
            return innerAdapter.getItemViewType(position - headerCount);
        }
        // Any position after the inner items is the footer.
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Every footer holder wraps the same footerView instance.
            return new FixedViewHolder(footerView);
        }
        // The range check recovers the index; for example, type MIN_VALUE+1 is header 1.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
            View header = headerViews.get(viewType - TYPE_HEADER_BASE);
            // 未带布局参数（inflate时parent为null）的头部占满列表宽度
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new FixedViewHolder(header);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            // Header and footer views are already complete, so only inner holders are bound.
            return;
        }
        // The position is shifted back; for example, outer 5 with 2 headers binds inner item 3.
        innerAdapter.onBindViewHolder(holder, position - headerViews.size());
    }

    /**
     * Marks the header and footer holders so onBindViewHolder can skip them.
     */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
