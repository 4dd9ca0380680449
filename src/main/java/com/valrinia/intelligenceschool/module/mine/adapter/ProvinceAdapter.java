/*
 * Shows school names in a plain one-line list by reusing the province row layout. Each row puts
 * SchoolInfoData.schoolName into the province text and hides the arrow icon. A tap reports the
 * adapter position to an optional ProvinceClickListener. setSchools replaces the held list and
 * redraws every row.
 */
package com.valrinia.intelligenceschool.module.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.SchoolInfoData;

import java.util.List;

/**
 * 以省份列表项的布局显示学校名称的适配器
 */

public class ProvinceAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    private ProvinceClickListener itemClickListener;

    private List<SchoolInfoData> schools;

    public ProvinceAdapter(Context context, List<SchoolInfoData> schools) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.schools = schools;
    }

    /**
     * Holds the new list by reference. getItemCount and onBindViewHolder both read it, so it must
     * not be null.
     */
    public void setSchools(List<SchoolInfoData> array) {
        this.schools = array;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.select_city_list_group_item, parent, false);
        ProvinceViewHolder holder = new ProvinceViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProvinceViewHolder provinceHolder = (ProvinceViewHolder) holder;
        SchoolInfoData school = schools.get(position);

        provinceHolder.provinceName.setText(school.schoolName);
        // The row layout carries an arrow icon, and hiding it on every bind means recycled rows
        // never show it.
        provinceHolder.arrow.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    public void setOnItemClickListener(ProvinceClickListener listener) {
        itemClickListener = listener;
    }

    class ProvinceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView provinceName;
        public ImageView arrow;

        public ProvinceViewHolder(View view) {
            super(view);
            provinceName = view.findViewById(R.id.tvProvince);
            arrow = view.findViewById(R.id.ivArrow);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are dropped when no listener was set. The listener gets
            // RecyclerView.NO_POSITION (-1) if the row is being removed.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface ProvinceClickListener {
        public void onItemClick(View view, int position);
    }
}
