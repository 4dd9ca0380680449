/*
 * Binds DormitoryStudentData rows into a vertical list showing avatar, name, class, a colored
 * in/out status and the time of that status. The status text and the time label both depend on the
 * item's isIn flag: 0 means out of the dormitory and 1 means in it. The list is held by reference
 * and replaced through setStudents, which redraws all rows. Row taps reach the one registered
 * OnItemClickListener with the current adapter position.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
 * 描述: 宿舍管理成员列表适配器
 */
public class DormitoryStudentAdapter extends RecyclerView.Adapter {

    /**
     * Serves both as the Glide request scope and for color lookup.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Not copied, so the caller can refill its own list and then call setStudents to redraw.
     */
    private List<DormitoryStudentData> students;
    private OnItemClickListener itemClickListener;

    public DormitoryStudentAdapter(Context context, List<DormitoryStudentData> studentData) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.students = studentData;
    }

    /**
     * Swaps the reference and triggers a full rebind with notifyDataSetChanged.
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
        // Null entries skip all content binding. Otherwise the avatar loads asynchronously with
        // the default drawable shown while loading and on failure, and dontAnimate means no
        // transition animation plays into the circular image view.
        if (data != null) {
            // 显示头像
            Glide.with(context).load(data.headPhoto)
                    .dontAnimate()
                    .placeholder(R.drawable.default_avater)
                    .error(R.drawable.default_avater)
                    .into(studentViewHolder.avatarView);
            studentViewHolder.nameView.setText(data.userName); // 显示姓名
            // 显示班级
            studentViewHolder.gradeView.setText(data.gradeClassName);
            // isIn 0 picks the red 离宿 label and the "离宿时间" prefix; isIn 1 picks the green 在宿 label
            // and the "在宿时间" prefix.
            if (data.isIn == 0) { // 离宿
                // 显示状态
                studentViewHolder.statusView.setText("离宿");
                studentViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_red));

                // TextUtils.isEmpty treats a null date and an empty date alike, so both show 暂无 in
                // place of the time.
                if (TextUtils.isEmpty(data.date)) {
                    studentViewHolder.timeView.setText("离宿时间: 暂无");
                } else {
                    studentViewHolder.timeView.setText("离宿时间: " + data.date);
                }
            } else if (data.isIn == 1) {
                studentViewHolder.statusView.setText("在宿");
                studentViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_green));

                // Same fallback for the in-dormitory label: a missing date shows "在宿时间: 暂无", any
                // other string is appended as it comes.
                if (TextUtils.isEmpty(data.date)) {
                    studentViewHolder.timeView.setText("在宿时间: 暂无");
                } else {
                    studentViewHolder.timeView.setText("在宿时间: " + data.date);
                }
            }
        }
        // Runs on every bind outside the null check, so the status view is visible even for a null
        // entry.
        studentViewHolder.statusView.setVisibility(View.VISIBLE);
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
        public TextView statusView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civAvater);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            gradeView = (TextView) itemView.findViewById(R.id.tvGradeName);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            statusView = (TextView) itemView.findViewById(R.id.tvStatus);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on holders whose item has no current adapter position (NO_POSITION) are
            // dropped.
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * position indexes the list most recently given to this adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
