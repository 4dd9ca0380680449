/*
 * Feeds a two-level expandable list from one ChinaCity object. Each entry of city.data is a group
 * row showing its cityName, and the entries of its subCityList are that group's child rows. Group
 * and child views reuse convertView and keep their looked-up widgets in a holder stored as the
 * view's tag. The list widget asks for counts first, then only for groups and children within
 * those counts.
 */
package com.valrinia.intelligenceschool.module.roundlocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.ChinaCity;

public class ChinaCityExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ChinaCity city;

	public ChinaCityExpandableAdapter(Context context, ChinaCity city) {
		this.context = context;
		this.city = city;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return city.data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null subCityList counts as zero children. This keeps the widget from calling getChild
		// or getChildView for that group, and neither of those checks for null.
		if (city.data.get(groupPosition).subCityList == null) {
			return 0;
		} else {
			return city.data.get(groupPosition).subCityList.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return city.data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return city.data.get(groupPosition).subCityList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since the first child of every group is 0. This works
		// only because hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_city_list_group_item, parent, false);
			holder = new GroupViewHolder();
			holder.provinceText = (TextView) convertView.findViewById(R.id.tvProvince);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.ivArrow);
			// Storing the holder as the tag lets the recycled branch below skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.provinceText.setText(city.data.get(groupPosition).cityName);
		// The arrow is set on every call, not only after inflation, because a recycled view may
		// still carry the icon from another group's expand state.
		if (isExpanded) {
			holder.arrowView.setImageResource(R.drawable.mine_arrow_down);
		} else {
			holder.arrowView.setImageResource(R.drawable.mine_arrow_up);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	                         final ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_city_list_child_item, parent, false);
			holder = new ChildViewHolder();
			holder.cityNameView = (TextView) convertView.findViewById(R.id.tvCity);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		holder.cityNameView.setText(city.data.get(groupPosition).subCityList.get(childPosition).cityName);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		public TextView provinceText;
		public ImageView arrowView;
	}

	class ChildViewHolder {
		public TextView cityNameView;
	}


}
