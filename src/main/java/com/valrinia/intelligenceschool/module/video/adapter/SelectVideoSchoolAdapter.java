/*
 * Shows a list of VideoSchoolInfoData as rows that display only schoolName, using the
 * homework_select_recycler_item layout. The list given to the constructor or to setData is held by
 * reference, and setData triggers a full redraw. Each view holder sets itself as its row's click
 * handler and forwards clicks to the optional listener with the row's position at click time.
 */
package com.valrinia.intelligenceschool.module.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.VideoSchoolInfoData;

import java.util.List;

public class SelectVideoSchoolAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Must not be null, since getItemCount and onBindViewHolder read it directly; changes made by
     * the owner show up only after a notify call.
     */
    private List<VideoSchoolInfoData> schoolInfoDatas;

    public SelectVideoSchoolAdapter(Context context, List<VideoSchoolInfoData> values) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        schoolInfoDatas = values;
    }

    public void setData(List<VideoSchoolInfoData> schoolInfoDatas) {
        this.schoolInfoDatas = schoolInfoDatas;
        // Redraws every row, since no difference against the old list is worked out.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself; the parent only
        // supplies layout params.
        View view = inflater.inflate(R.layout.homework_select_recycler_item, parent, false);
        SelectVideoSchoolViewHolder viewHolder = new SelectVideoSchoolViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates this holder type.
        SelectVideoSchoolViewHolder viewHolder = (SelectVideoSchoolViewHolder) holder;

        VideoSchoolInfoData schoolInfoData = schoolInfoDatas.get(position);

        viewHolder.tvName.setText(schoolInfoData.schoolName);

    }

    @Override
    public int getItemCount() {
        return schoolInfoDatas.size();
    }

    //=================================================================================
    // onItemClick
    private SelectVideoSchoolOnItemClickListener itemClickListener;

    public interface SelectVideoSchoolOnItemClickListener {
        /**
         * position comes from getAdapterPosition, so it can be RecyclerView.NO_POSITION during
         * layout changes; check before indexing.
         */
        void click(View view, int position);
    }

    public void setSelectVideoSchoolOnItemClickListener(SelectVideoSchoolOnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    class SelectVideoSchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvName;

        public SelectVideoSchoolViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvName);

            // Set once per holder and reused across rebinds, so the position is read when the
            // click happens, not when the row is bound.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener registered, clicks do nothing.
            if (itemClickListener != null) {
                itemClickListener.click(v, getAdapterPosition());
            }
        }
    }
}
