/*
 * Lists SchoolBusClassData entries as single text rows and reports row taps, with their adapter
 * position, to an optional listener. The class list is held by reference. setClassList swaps it
 * and redraws every row, and each view holder handles its own row's clicks.
 */
package com.valrinia.intelligenceschool.module.schoolbus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.SchoolBusClassData;

import java.util.List;

/**
 * Description:班级列表数据适配器
 */
public class SchoolBusClassAdapter extends RecyclerView.Adapter {

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Not copied; getItemCount reads its size directly, so a null list fails when the RecyclerView
     * asks for the count.
     */
    private List<SchoolBusClassData> classList;

    public SchoolBusClassAdapter(Context context, List<SchoolBusClassData> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        classList = list;
    }

    public void setClassList(List<SchoolBusClassData> classList) {
        this.classList = classList;
        // A full redraw, since the adapter is not told which entries changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.school_bus_select_class_recycler_list_item, parent, false);
        SchoolBusClassViewHolder holder = new SchoolBusClassViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SchoolBusClassViewHolder viewHolder = (SchoolBusClassViewHolder) holder;
        SchoolBusClassData classData = classList.get(position);
        if (classData != null) {
            // Grade and class names are joined with no separator, so "Grade 3" and "Class 2" show
            // as "Grade 3Class 2". A null entry is not bound and keeps whatever text the recycled
            // view already had.
            viewHolder.classNameView.setText(classData.gradeName + classData.className);
        }
    }

    @Override
    public int getItemCount() {
        return classList.size();
    }

    class SchoolBusClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView classNameView;

        public SchoolBusClassViewHolder(View view) {
            super(view);
            classNameView = (TextView) view.findViewById(R.id.tvClassName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on a row whose position is NO_POSITION (while it is being removed or before the
            // next layout) are ignored, and nothing happens without a listener.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
