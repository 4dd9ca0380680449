/*
 * Feeds a RecyclerView with one row per ActivityData, showing its photo, topic, time and address,
 * and passes row taps to an optional ActivityClickListener. The list is held by reference, so a
 * caller either changes it and notifies the adapter itself or swaps it through setActivities,
 * which redraws every row. onCreateViewHolder inflates a row and wires its tap, onBindViewHolder
 * fills it for a position, and getItemCount reads the same list, so the list must not be null once
 * the RecyclerView asks for items.
 */
package com.valrinia.intelligenceschool.module.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.ActivityData;

import java.util.List;

/**
 * 我的活动列表的适配器
 */

public class ActivityAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ActivityClickListener itemClickListener;

    private List<ActivityData> activities;

    public ActivityAdapter(Context context, List<ActivityData> activities) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.activities = activities;
    }

    /**
     * Replaces the backing list and calls notifyDataSetChanged so every visible row is rebound; no
     * diffing is done.
     */
    public void setActivities(List<ActivityData> array) {
        this.activities = array;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.myactivity_list_item, parent, false);
        ActivityViewHolder holder = new ActivityViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActivityViewHolder activityHolder = (ActivityViewHolder) holder;
        ActivityData activity = activities.get(position);

        // There are three photo cases. An empty or null value uses the bundled default. A value
        // starting with "http" is loaded as given. Anything else is treated as a relative path and
        // appended to the fixed base URL, so "act/1.jpg" becomes that base plus "act/1.jpg".
        if (TextUtils.isEmpty(activity.photo)) {
            // Cancels any pending Glide request on this recycled ImageView, so an image started
            // for an earlier row cannot land after the default is set.
            Glide.clear(activityHolder.image);
            activityHolder.image.setImageResource(R.drawable.default_image_activity);
        } else if (activity.photo.startsWith("http")) {
            Glide
                    .with(context)
                    .load(activity.photo)
                    .placeholder(R.drawable.default_image_activity)
                    .error(R.drawable.default_error_image_activity)
                    .into(activityHolder.image);
        } else {
            Glide
                    .with(context)
                    .load("http://www.school-images.example/" + activity.photo)
                    .placeholder(R.drawable.default_image_activity)
                    .error(R.drawable.default_error_image_activity)
                    .into(activityHolder.image);
        }
        activityHolder.topic.setText(activity.topic);
        activityHolder.time.setText(activity.activityTime);
        activityHolder.location.setText(activity.address);
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    public void setOnItemClickListener(ActivityClickListener listener) {
        itemClickListener = listener;
    }

    class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView topic;
        public TextView time;
        public TextView location;

        public ActivityViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            topic = view.findViewById(R.id.tvTitle);
            time = view.findViewById(R.id.tvTime);
            location = view.findViewById(R.id.tvLoc);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is optional, and taps are dropped when none was set. The position may
            // be RecyclerView.NO_POSITION (-1) if the row is being removed while layout is
            // pending.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface ActivityClickListener {
        public void onItemClick(View view, int position);
    }
}
