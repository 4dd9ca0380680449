/*
 * Binds notices to rows showing title, summary, publisher, time and an unread dot, and passes row
 * taps to a listener set through setOnItemClickListener. The list given to the constructor is held
 * by reference; setNotices swaps it and redraws every row.
 */
package com.valrinia.intelligenceschool.module.announcement.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.Notice;

import java.util.List;

/**
 * 公告列表适配器
 */

public class NoticeAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes made by the owner show after a notify; getItemCount reads its
     * size, so it must be non-null.
     */
    private List<Notice> notices;

    public NoticeAdapter(Context context, List<Notice> notices) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.notices = notices;
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.announcement_list_item, parent, false);
        return new NoticeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        Notice notice = notices.get(position);
        viewHolder.titleView.setText(notice.title);
        viewHolder.contentView.setText(notice.summary);
        // Falls back to the publishing user's name when publicOrg is null or empty.
        if (!TextUtils.isEmpty(notice.publicOrg)) {
            viewHolder.orgView.setText(notice.publicOrg);
        } else {
            viewHolder.orgView.setText(notice.publishUserName);
        }
        viewHolder.timeView.setText(notice.createTime);

        // The dot is hidden only when readFlag is exactly "1"; null or any other value shows it.
        // Both branches set visibility, so a recycled row never keeps another notice's state.
        if ("1".equals(notice.readFlag)) {
            viewHolder.redDotView.setVisibility(View.GONE);
        } else {
            viewHolder.redDotView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView contentView;
        public TextView orgView;
        public TextView timeView;
        public ImageView redDotView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            this.contentView = (TextView) itemView.findViewById(R.id.tvContent);
            this.orgView = (TextView) itemView.findViewById(R.id.tvPublicOrg);
            this.timeView = (TextView) itemView.findViewById(R.id.tvTime);
            this.redDotView = (ImageView) itemView.findViewById(R.id.ivRedDot);
            // The holder is its own click listener, so each row is wired once when created rather
            // than on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                // Taps are dropped while no listener is set; the position passed is the adapter
                // position at tap time.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
