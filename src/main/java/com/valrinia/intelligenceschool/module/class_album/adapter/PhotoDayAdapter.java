/*
 * Binds one row per DayPhoto. Each row shows the day's time label and a nested RecyclerView laid
 * out as a three-column grid, backed by a PhotoListAdapter over that day's photo list. The context
 * is captured from the parent in onCreateViewHolder and used in onBindViewHolder, so binding
 * relies on a holder having been created first.
 */
package com.valrinia.intelligenceschool.module.class_album.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.classalbum.DayPhoto;

import java.util.List;

/**
 * 相册部分供日期标签的adapter
 */
public class PhotoDayAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<DayPhoto> dayPhotos;

    public PhotoDayAdapter(List<DayPhoto> dayPhotos) {
        this.dayPhotos = dayPhotos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is kept for onBindViewHolder, which needs it for the grid manager and the
        // child adapter.
        context=parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_album_recycler_item, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DayViewHolder dayViewHolder=(DayViewHolder)holder;
        DayPhoto dayPhoto=dayPhotos.get(position);
        dayViewHolder.timeText.setText(dayPhoto.getTime());

        // A new grid manager and child adapter are made on every bind, because a recycled holder
        // may still show another day's photos. With three columns, seven photos fill three rows of
        // 3, 3 and 1. Auto-measure lets the nested grid size itself to its content inside the
        // outer list.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        dayViewHolder.photoRecycler.setLayoutManager(manager);
        dayViewHolder.photoRecycler.setAdapter(new PhotoListAdapter(dayPhoto.getDayPhotoList(),context));
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list passed to the constructor, which is the activity's
        // list.
        return dayPhotos.size();
    }

    class DayViewHolder extends RecyclerView.ViewHolder{
        public TextView timeText;
        public RecyclerView photoRecycler;
        public DayViewHolder(View itemView) {
          super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            photoRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);
       }
    }
}
