/*
 * Binds DormitoryStudentData rows into the same row layout as the full student adapter, but
 * without a status view: avatar, name with the dormitory name in parentheses, class, and a single
 * time line. Whether that line reads as out-of-dorm or in-dorm time comes from the mode given to
 * the constructor, not from each item, so one adapter instance shows one kind of list. The list is
 * replaced through setStudents, and taps reach the one registered OnItemClickListener with the
 * adapter position.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.DormitoryStudentData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 描述: 宿舍管理模块成员概要信息列表适配器(主要显示在宿/离宿的时间)
 */
public class DormitoryStudentSimpleAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DormitoryStudentData> students;
    private OnItemClickListener itemClickListener;
    /**
     * Fixed for the adapter's lifetime. With a value other than 0 or 1, binding sets no time text
     * at all.
     */
    private int mode; // 0: 离宿 1: 在宿

    public DormitoryStudentSimpleAdapter(Context context, List<DormitoryStudentData> studentData, int mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.students = studentData;
        this.mode = mode;
    }

    /**
     * Swaps the list reference and triggers a full redraw of every row.
     */
    public void setStudents(List<DormitoryStudentData> students) {
        this.students = students;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recycler_dormitory_student, parent, false);
        return new StudentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
        DormitoryStudentData data = students.get(position);
        // Null entries are skipped entirely. For a non-null entry, the name line joins both
        // fields, so a user in dormitoryName "A101" shows as userName followed by "(A101)".
        if (data != null) {
            Glide.with(context).load(data.headPhoto) // 显示头像
                    .dontAnimate()
                    .placeholder(R.drawable.default_avater)
                    .error(R.drawable.default_avater)
                    .into(studentViewHolder.avatarView);
            // 显示姓名, 宿舍
            studentViewHolder.nameView.setText(data.userName + "(" + data.dormitoryName + ")");
            // 显示班级
            studentViewHolder.gradeView.setText(data.gradeClassName);

            // The label is picked by mode alone. A null or empty date shows 暂无 in place of the
            // time, and any other string is appended as it comes.
            if (mode == 0) { // 离宿
                // 显示时间
                if (TextUtils.isEmpty(data.date)) {
                    studentViewHolder.timeView.setText("离宿时间: 暂无");
                } else {
                    studentViewHolder.timeView.setText("离宿时间: " + data.date);
                }
            } else if (mode == 1) { // 在宿
                if (TextUtils.isEmpty(data.date)) {
                    studentViewHolder.timeView.setText("在宿时间: 暂无");
                } else {
                    studentViewHolder.timeView.setText("在宿时间: " + data.date);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list shows no rows.
        return students.size();
    }

    class StudentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleImageView avatarView;
        public TextView nameView;
        public TextView gradeView;
        public TextView timeView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civAvater);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            gradeView = (TextView) itemView.findViewById(R.id.tvGradeName);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            // The whole row is clickable, and the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps whose holder has no current adapter position (NO_POSITION) are dropped instead
            // of reporting -1.
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * position indexes the list given to the constructor or to setStudents.
         */
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
