/*
 * Single-choice school list that shows each school name and marks the school whose schoolId equals
 * the id given to the constructor. Taps report the position and the school at that position. The
 * marked id never changes inside the adapter.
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

import java.util.List;

public class SchoolSelectAdapter extends RecyclerView.Adapter{
    private Context context;
    private LayoutInflater inflater;
    private List<ClassCourseData.School> schools;
    private OnSchoolSelectListener listener;
    /**
     * Must not be null, because bind calls equals on it. An entry with a null schoolId just leaves
     * that row unmarked.
     */
    private String schoolId;

    public SchoolSelectAdapter(Context context, List<ClassCourseData.School> schools, String schoolId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.schools = schools;
        this.schoolId = schoolId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.homework_select_recycler_item, parent, false);
        return new SchoolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SchoolViewHolder schoolViewHolder = (SchoolViewHolder)holder;
        // Both branches set visibility, so a recycled row never keeps an earlier mark.
        if (schoolId.equals(schools.get(position).schoolId)) {
            schoolViewHolder.completeView.setVisibility(View.VISIBLE);
        } else {
            schoolViewHolder.completeView.setVisibility(View.GONE);
        }
        schoolViewHolder.nameView.setText(schools.get(position).schoolName);
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    class SchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameView;
        public ImageView completeView;
        public SchoolViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            completeView = (ImageView)itemView.findViewById(R.id.ivComplete);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The school is looked up at tap time from the adapter's current position.
                listener.onItemClick(v, getAdapterPosition(), schools.get(getAdapterPosition()));
            }
        }
    }

    public interface OnSchoolSelectListener {
        void onItemClick(View view, int position, ClassCourseData.School school);
    }

    public void setOnSchoolSelectListener(OnSchoolSelectListener listener) {
        this.listener = listener;
    }
}
