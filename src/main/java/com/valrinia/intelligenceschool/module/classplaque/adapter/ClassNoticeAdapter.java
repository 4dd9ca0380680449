/*
 * Lists class notices. Each row shows the title, the publisher's name and the creation time, and
 * the row's image view is hidden. updateData replaces the list and rebinds every row. A tap on a
 * row is forwarded, with its adapter position, to an optional NoticeItemListener.
 */
package com.valrinia.intelligenceschool.module.classplaque.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.classplaque.ClassNoticeData;

import java.util.ArrayList;
import java.util.List;

public class ClassNoticeAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ClassNoticeData> noticeList;

    public ClassNoticeAdapter(Context context, List<ClassNoticeData> noticeList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.noticeList = noticeList;
    }

    /**
     * This method accepts only an ArrayList, while the constructor takes any List. It replaces the
     * reference and redraws all rows.
     */
    public void updateData(ArrayList<ClassNoticeData> items) {
        this.noticeList = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.class_plaque_class_notice_item, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;

        ClassNoticeData noticeData = noticeList.get(position);
        // For a null entry binding is skipped, so the row keeps whatever text the recycled holder
        // last showed.
        if(noticeData != null){
            noticeViewHolder.titleText.setText(noticeData.title);
            noticeViewHolder.publisherText.setText(noticeData.publishUserName);
            noticeViewHolder.timeText.setText(noticeData.createTime);
            // The image is hidden for every non-null notice, regardless of its content.
            noticeViewHolder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Null entries count toward the item total, so they still get rows.
        return noticeList.size();
    }

    /**
     * The listener is null until set, and taps are ignored until then.
     */
    private NoticeItemListener itemListener;

    public interface NoticeItemListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(NoticeItemListener listener) {
        itemListener = listener;
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        public TextView publisherText;
        public TextView timeText;
        public ImageView image;

        public NoticeViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
            publisherText = (TextView) view.findViewById(R.id.tvPublisher);
            timeText = (TextView) view.findViewById(R.id.tvTime);
            image = (ImageView) view.findViewById(R.id.ivImage);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                // The position is the one current at tap time, not the one from when the row was
                // bound.
                itemListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
