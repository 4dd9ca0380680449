/*
 * Binds a list of study-center activities to rows that show an image, topic, time and address. Row
 * clicks go to an optional listener together with the adapter position. The list given to the
 * constructor or to setData is kept by reference, and setData redraws every row.
 */
package com.valrinia.intelligenceschool.module.studycenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.StudyCenterData;

import java.util.List;

/**
 * Description: 学习中心活动适配器
 */
public class ActivityAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Must be non-null, because getItemCount calls size on it.
     */
    private List<StudyCenterData.ActivityData> items;
    private OnItemClickListener itemClickListener;

    public ActivityAdapter(Context context, List<StudyCenterData.ActivityData> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setData(List<StudyCenterData.ActivityData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.studycenter_activity_item, parent, false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActivityViewHolder activityViewHolder = (ActivityViewHolder) holder;

        StudyCenterData.ActivityData activityData = items.get(position);
        // The divider is set visible on every bind, so a recycled row never keeps a hidden
        // divider.
        activityViewHolder.divider.setVisibility(View.VISIBLE);

        // Glide shows the placeholder while loading and a separate error drawable on failure.
        // Loading into the recycled ImageView replaces the request left over from the row's
        // previous use.
        Glide
                .with(context)
                .load(activityData.photo)
                .placeholder(R.drawable.default_image_activity)
                .error(R.drawable.default_error_image_activity)
                .into(activityViewHolder.image);

        activityViewHolder.title.setText(activityData.topic);
        // The activity time is prefixed with the label "时间:".
        activityViewHolder.time.setText("时间:"+activityData.activityTime);
        activityViewHolder.location.setText(activityData.address);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView title;
        public TextView time;
        public TextView location;
        public View divider;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.ivImage);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            time = (TextView) itemView.findViewById(R.id.tvTime);
            location = (TextView) itemView.findViewById(R.id.tvLoc);
            divider = itemView.findViewById(R.id.lineViewDivider);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when no listener is set. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) if the row is clicked during a pending layout change.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
