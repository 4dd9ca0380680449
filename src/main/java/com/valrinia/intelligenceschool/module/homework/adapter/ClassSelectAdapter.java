/*
 * Multi-choice class list. A row shows a check mark when its classId is in the selected-id list
 * given to the constructor, and its text is the grade name joined to the class name. On a tap the
 * listener gets the position plus the same class list and selected-id list the adapter holds. The
 * listener can add or remove the id there and then notify the adapter to redraw; the adapter
 * itself never edits either list.
 */
package com.valrinia.intelligenceschool.module.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.ClassCourseData;

import java.util.ArrayList;

public class ClassSelectAdapter extends RecyclerView.Adapter{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ClassCourseData.ClassInfo> classInfos;
    /**
     * Shared with the caller, not copied. contains uses equals, so ids match by string value, and
     * a duplicate id has no extra effect.
     */
    private ArrayList<String> selectedClassIds;
    private OnClassSelectListener listener;

    public ClassSelectAdapter(Context context, ArrayList<ClassCourseData.ClassInfo> classInfos,
                              ArrayList<String> selectedClassIds) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.classInfos = classInfos;
        this.selectedClassIds = selectedClassIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.homework_select_recycler_item, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassViewHolder classViewHolder = (ClassViewHolder)holder;
        // Checked again on every bind, so after the listener edits selectedClassIds, a
        // notifyItemChanged or notifyDataSetChanged is enough to update the marks.
        if (selectedClassIds.contains(classInfos.get(position).classId)) {
            classViewHolder.completeView.setVisibility(View.VISIBLE);
        } else {
            classViewHolder.completeView.setVisibility(View.GONE);
        }
        classViewHolder.nameView.setText(classInfos.get(position).gradeName + classInfos.get(position).className);
    }

    @Override
    public int getItemCount() {
        return classInfos.size();
    }

    class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameView;
        public ImageView completeView;
        public ClassViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            completeView = (ImageView)itemView.findViewById(R.id.ivComplete);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Both lists are passed by reference, so any change the listener makes is seen at
                // the next bind.
                listener.onItemClick(v, getAdapterPosition(), classInfos, selectedClassIds);
            }
        }
    }

    public interface OnClassSelectListener {
        void onItemClick(View view, int position, ArrayList<ClassCourseData.ClassInfo> classInfos,
                         ArrayList<String> selectedClassIds);
    }

    public void setOnClassSelectListener(OnClassSelectListener listener) {
        this.listener = listener;
    }
}
