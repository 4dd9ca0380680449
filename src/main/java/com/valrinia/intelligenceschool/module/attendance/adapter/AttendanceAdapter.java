/*
 * Renders swipe-card records in a RecyclerView, one row per SwipeCardInfo. Each row shows a status
 * text and colour picked from actionType, a photo loaded with Glide, the user name, the swipe
 * time, the temperature and a replacement marker. Data arrives through the constructor or through
 * updateData, which swaps the list and rebinds every row. Each view holder forwards clicks on its
 * row to the listener set with setOnItemClickListener, passing the adapter position.
 */
package com.valrinia.intelligenceschool.module.attendance.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.SwipeCardInfo;

import java.util.List;

/**
 * 考勤信息Adapter
 */
public class AttendanceAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is held by reference, so the caller's changes show up on the next bind.
     * getItemCount calls size() on it, so it must not be null.
     */
    private List<SwipeCardInfo> swipeCards;
    private AttendanceItemClickListener listener;

    public AttendanceAdapter(Context context, List<SwipeCardInfo> swipeCards) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.swipeCards = swipeCards;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row rebinds
     * with no per-item diffing.
     */
    public void updateData(List<SwipeCardInfo> swipeCards) {
        this.swipeCards = swipeCards;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.attendance_recyclerview_item, parent, false);
        AttendanceViewHolder holder = new AttendanceViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever returns AttendanceViewHolder.
        AttendanceViewHolder attendanceViewHolder = (AttendanceViewHolder)holder;
        SwipeCardInfo attendance = swipeCards.get(position);
        // actionType is a string code compared with the constant on the left, so a null actionType
        // falls through to the final else. For example, "101" shows leave_to_schoolcar in red, and
        // "311" shows breakfast in green.
        if ("1".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.safe_to_school);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_green));
        } else if ("0".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.leave_school);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_red));
        } else if ("100".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.go_to_schoolcar);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_green));
        } else if("101".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.leave_to_schoolcar);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_red));
        } else if("200".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.leave_to_dormitory);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_red));
        } else if("201".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.enter_to_dormitory);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_green));
        } else if("500".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.leave_to_class);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_red));
        } else if("501".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.enter_to_class);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_green));
        } else if ("311".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.breakfast);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_green));
        } else if ("312".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.lunch);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_green));
        } else if ("313".equals(attendance.actionType)) {
            attendanceViewHolder.status.setText(R.string.dinner);
            attendanceViewHolder.status.setTextColor(ContextCompat.getColor(this.context, R.color.text_green));
        } else {
            // Any unmatched code, including null, shows an empty status; this branch does not set
            // the text colour.
            attendanceViewHolder.status.setText("");
        }

        // A null or empty photo shows the default drawable directly. Otherwise Glide shows that
        // same drawable while loading and if the load fails.
        if (!TextUtils.isEmpty(attendance.photo)) {
            Glide.with(this.context).load(attendance.photo).placeholder(R.drawable.home_check_image).error(R.drawable.home_check_image).into(attendanceViewHolder.photo);
        } else {
            attendanceViewHolder.photo.setImageResource(R.drawable.home_check_image);
        }
        attendanceViewHolder.name.setText(attendance.userName);
        // The label is built from the swipe_card_time resource followed by createTime exactly as
        // received.
        attendanceViewHolder.time.setText(this.context.getString(R.string.swipe_card_time) + attendance.createTime);
        if (!TextUtils.isEmpty(attendance.temperature)) {
            attendanceViewHolder.temperature.setText("温  度  : " + attendance.temperature+" \u00B0C");
        } else {
            attendanceViewHolder.temperature.setText("温  度  : 暂无数据");
        }
        // Both branches set visibility, so a recycled holder never keeps the marker from an
        // earlier row; the marker shows only when replaceUserId is non-empty.
        if(TextUtils.isEmpty(attendance.replaceUserId)) {
            attendanceViewHolder.replace.setVisibility(View.GONE);
        } else {
            attendanceViewHolder.replace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.swipeCards.size();
    }

    public void setOnItemClickListener(AttendanceItemClickListener listener) {
        this.listener = listener;
    }

    class AttendanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView photo;
        public TextView status;
        public TextView name;
        public TextView time;
        public TextView temperature;
        public TextView replace;

        public AttendanceViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView)itemView.findViewById(R.id.ivPhoto);
            status = (TextView)itemView.findViewById(R.id.tvStatus);
            name = (TextView)itemView.findViewById(R.id.tvName);
            time = (TextView)itemView.findViewById(R.id.tvTime);
            temperature = (TextView)itemView.findViewById(R.id.tvTemperature);
            replace = (TextView)itemView.findViewById(R.id.tvReplace);
            // The whole row is clickable, and clicks are routed through the holder's onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional, and clicks do nothing until one is set.
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) during a pending
                // layout update, and that value is passed to the listener unchanged.
                listener.onItemClick(v,getAdapterPosition());
            }
        }
    }

    /**
     * The callback receives the clicked view and its adapter position, which indexes the list last
     * given to this adapter.
     */
    public interface AttendanceItemClickListener {
        void onItemClick(View view, int position);
    }

}
