/*
 * Shows a flat RecyclerView list of city names, reusing the city picker's group row layout. Row
 * taps go, with the adapter position, to the listener set through setOnItemClickListener.
 * setCities swaps the list reference and redraws all rows.
 */
package com.valrinia.intelligenceschool.module.roundlocation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.ChinaCity;

import java.util.List;

public class CityRecyclerAdapter extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	private OnItemClickListener listener;
	/**
	 * Must be non-null, since getItemCount reads its size directly.
	 */
	private List<ChinaCity.City> cities;

	public CityRecyclerAdapter(Context context, List<ChinaCity.City> cities) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cities = cities;
	}

	public void setCities(List<ChinaCity.City> cities) {
		this.cities = cities;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.select_city_list_group_item, parent, false);
		return new CityViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CityViewHolder cv = (CityViewHolder) holder;
		cv.provinceText.setText(cities.get(position).cityName);
		// The shared layout has an arrow meant for expandable groups. It is hidden on every bind
		// because these rows never expand and recycled rows must not show it.
		cv.arrowView.setVisibility(View.GONE);
	}

	@Override
	public int getItemCount() {
		return cities.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView provinceText;
		public ImageView arrowView;

		public CityViewHolder(View view) {
			super(view);
			provinceText = (TextView) view.findViewById(R.id.tvProvince);
			arrowView = (ImageView) view.findViewById(R.id.ivArrow);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The position is RecyclerView.NO_POSITION (-1) when the tap lands during a data
				// change, so check it before indexing the cities list.
				listener.onItemClick(v, getAdapterPosition());
			}
		}
	}

}
