/*
 * Single-choice list of classes. Each row shows the grade name followed by the class name, and a
 * check mark appears only on the row whose classId matches the id given to the constructor. Taps
 * pass the position and the tapped ClassInfo to the listener. The adapter never changes the
 * selected id itself, so the marked row moves only if a new adapter is built with another id.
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

public class ClassInfoSelectAdapter extends RecyclerView.Adapter{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ClassCourseData.ClassInfo> classInfos;
    /**
     * Id of the marked class, fixed for the adapter's life. It must not be null, because bind
     * calls equals on it.
     */
    private String classId;
    private OnClassInfoSelectListener listener;

    public ClassInfoSelectAdapter(Context context, ArrayList<ClassCourseData.ClassInfo> classInfos,
                                  String classId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.classInfos = classInfos;
        this.classId = classId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.homework_select_recycler_item, parent, false);
        return new ClassInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassInfoViewHolder classInfoViewHolder = (ClassInfoViewHolder)holder;
        ClassCourseData.ClassInfo classInfo = classInfos.get(position);
        // Because equals is called on the stored id, an entry with a null classId simply goes
        // unmarked.
        if (classId.equals(classInfo.classId)) {
            classInfoViewHolder.completeView.setVisibility(View.VISIBLE);
        } else {
            classInfoViewHolder.completeView.setVisibility(View.GONE);
        }
        // The two names are joined with no separator, for example "Grade 3" and "Class 2" give
        // "Grade 3Class 2".
        classInfoViewHolder.nameView.setText(classInfos.get(position).gradeName + classInfos.get(position).className);
    }

    @Override
    public int getItemCount() {
        return classInfos.size();
    }

    class ClassInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameView;
        public ImageView completeView;
        public ClassInfoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            completeView = (ImageView)itemView.findViewById(R.id.ivComplete);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The ClassInfo is looked up at tap time from the current adapter position, so the
                // listener gets the item now shown in that row.
                listener.onItemClick(v, getAdapterPosition(), classInfos.get(getAdapterPosition()));
            }
        }
    }

    public interface OnClassInfoSelectListener {
        void onItemClick(View view, int position, ClassCourseData.ClassInfo classInfo);
    }

    public void setOnClassInfoSelectListener(OnClassInfoSelectListener listener) {
        this.listener = listener;
    }
}
