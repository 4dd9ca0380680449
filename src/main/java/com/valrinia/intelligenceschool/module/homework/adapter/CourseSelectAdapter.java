/*
 * Single-choice course list that shows each course name and puts a check mark on the course whose
 * id equals the id given at construction. Taps give the listener the position and the course at
 * that position. The marked id is fixed for the adapter's life, so showing another choice needs a
 * new adapter.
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

public class CourseSelectAdapter extends RecyclerView.Adapter{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ClassCourseData.Course> courses;
    /**
     * Id of the marked course. It may be null, since it is only ever the argument to equals; then
     * every row stays unmarked.
     */
    private String courseId;
    private OnCourseSelectListener listener;

    public CourseSelectAdapter(Context context, ArrayList<ClassCourseData.Course> courses, String courseId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.courses = courses;
        this.courseId = courseId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.homework_select_recycler_item, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseViewHolder courseViewHolder = (CourseViewHolder)holder;
        // equals is called on each course's own id, so every entry must carry a non-null id.
        if (courses.get(position).id.equals(courseId)) {
            courseViewHolder.completeView.setVisibility(View.VISIBLE);
        } else {
            courseViewHolder.completeView.setVisibility(View.GONE);
        }
        courseViewHolder.nameView.setText(courses.get(position).name);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameView;
        public ImageView completeView;
        public CourseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            completeView = (ImageView)itemView.findViewById(R.id.ivComplete);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The course is read at tap time from the current adapter position.
                listener.onItemClick(v, getAdapterPosition(), courses.get(getAdapterPosition()));
            }
        }
    }

    public interface OnCourseSelectListener {
        void onItemClick(View view, int position, ClassCourseData.Course course);
    }

    public void setOnCourseSelectListener(OnCourseSelectListener listener) {
        this.listener = listener;
    }
}
