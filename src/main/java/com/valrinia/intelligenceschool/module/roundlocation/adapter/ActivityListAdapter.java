/*
 * Shows activity records in a RecyclerView, one row per record with a cover image, topic, time and
 * city. onBindViewHolder picks the image source from the record's photo field. Each view holder
 * passes row taps, with the row's adapter position, to the listener set through
 * setOnItemClickListener. setActivities swaps in a new list and redraws every row.
 */
package com.valrinia.intelligenceschool.module.roundlocation.adapter;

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

public class ActivityListAdapter extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	private OnItemClickListener listener;
	/**
	 * Read directly by getItemCount and onBindViewHolder, so it must be non-null from construction
	 * on. An empty list shows no rows.
	 */
	private List<ActivityData> activities;

	public ActivityListAdapter(Context context, List<ActivityData> activities) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.activities = activities;
	}

	/**
	 * Keeps the caller's list reference, not a copy, so later edits to that list appear only after
	 * another notify call.
	 */
	public void setActivities(List<ActivityData> activities) {
		this.activities = activities;
		this.notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.round_location_activity_list_item, parent, false);
		return new ActivityViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ActivityViewHolder vh = (ActivityViewHolder) holder;

		ActivityData data = activities.get(position);
		// Holders are recycled, so Glide.clear cancels any load still pending from an earlier
		// binding; that load would otherwise overwrite the default image. "https" values also
		// match the "http" test and load unchanged. A relative path such as "img/a.jpg" is
		// appended to the fixed base URL.
		if (TextUtils.isEmpty(data.photo)) {
			Glide.clear(vh.imageView);
			vh.imageView.setImageResource(R.drawable.default_image_activity);
		} else if (data.photo.startsWith("http")) {
			Glide.with(context).load(data.photo).placeholder(R.drawable.default_image_activity)
				.error(R.drawable.default_error_image_activity).into(vh.imageView);
		} else {
			Glide.with(context).load("http://www.campus-portal.example/" + data.photo).placeholder(R.drawable.default_image_activity)
				.error(R.drawable.default_error_image_activity).into(vh.imageView);
		}
		vh.titleView.setText(data.topic);
		vh.timeView.setText("时间：" + data.activityTime);
		vh.locationView.setText(data.city);
	}

	@Override
	public int getItemCount() {
		return activities.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView imageView;
		public TextView titleView;
		public TextView timeView;
		public TextView locationView;

		public ActivityViewHolder(View view) {
			super(view);
			imageView = (ImageView) view.findViewById(R.id.ivImage);
			titleView = (TextView) view.findViewById(R.id.tvTitle);
			timeView = (TextView) view.findViewById(R.id.tvTime);
			locationView = (TextView) view.findViewById(R.id.tvLoc);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the tap comes
				// during a data change, so listeners should check it before indexing.
				listener.onItemClick(v, getAdapterPosition());
			}
		}
	}

}
