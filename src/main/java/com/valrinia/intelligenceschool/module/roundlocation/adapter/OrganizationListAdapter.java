/*
 * Shows organization records in a RecyclerView, each row with a photo, school name, summary and
 * city. onBindViewHolder picks the image source from adPhoto and falls back to bundled drawables
 * when it is empty or the load fails. Each view holder reports row taps, with the adapter
 * position, to the listener set through setOnItemClickListener. setOrganizations replaces the list
 * and redraws every row.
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
import com.valrinia.intelligenceschool.entity.OrganizationData;

import java.util.List;

public class OrganizationListAdapter extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	private OnItemClickListener listener;
	/**
	 * Read directly by getItemCount, so it must never be null. The caller's list is held without
	 * copying.
	 */
	private List<OrganizationData> organizations;

	public OrganizationListAdapter(Context context, List<OrganizationData> organizations) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.organizations = organizations;
	}

	public void setOrganizations(List<OrganizationData> organizations) {
		this.organizations = organizations;
		this.notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.round_location_organization_list_item, parent, false);
		return new OrganizationViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		OrganizationViewHolder vh = (OrganizationViewHolder) holder;

		OrganizationData data = organizations.get(position);
		// Glide.clear is needed on the empty branch because a recycled holder may still have a
		// load running for an earlier organization. That load would replace the default image when
		// it finished. A relative path like "pics/b.png" is loaded from the fixed base URL plus
		// that path, while "http" and "https" values load as given.
		if (TextUtils.isEmpty(data.adPhoto)) {
			Glide.clear(vh.imageView);
			vh.imageView.setImageResource(R.drawable.default_image_organization);
		} else if (data.adPhoto.startsWith("http")) {
			Glide.with(context).load(data.adPhoto).placeholder(R.drawable.default_image_organization)
				.error(R.drawable.default_error_image_organization).into(vh.imageView);
		} else {
			Glide.with(context).load("http://www.campus-portal.example/" + data.adPhoto)
				.placeholder(R.drawable.default_image_organization).error(R.drawable.default_error_image_organization)
				.into(vh.imageView);
		}
		vh.titleView.setText(data.schoolName);
		vh.summaryView.setText(data.summary);
		vh.locationView.setText(data.city);
	}

	@Override
	public int getItemCount() {
		return organizations.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	class OrganizationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView imageView;
		public TextView titleView;
		public TextView summaryView;
		public TextView locationView;

		public OrganizationViewHolder(View view) {
			super(view);
			imageView = (ImageView) view.findViewById(R.id.ivImage);
			titleView = (TextView) view.findViewById(R.id.tvTitle);
			// The summary goes into the view with id tvOrganization.
			summaryView = (TextView) view.findViewById(R.id.tvOrganization);
			locationView = (TextView) view.findViewById(R.id.tvLoc);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// Passes RecyclerView.NO_POSITION (-1) if the row is tapped during a data change.
				listener.onItemClick(v, getAdapterPosition());
			}
		}
	}

}
