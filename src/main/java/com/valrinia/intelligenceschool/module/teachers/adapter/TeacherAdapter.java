/*
 * Binds a list of TeacherData to RecyclerView rows showing avatar, name, subject and years of
 * teaching. The constructor stores the caller's list reference, so changes to it appear only after
 * the caller notifies the adapter. Row taps go from each ViewHolder's click handler to an optional
 * OnItemClickListener, passing the tapped row's adapter position.
 */
package com.valrinia.intelligenceschool.module.teachers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.TeacherData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 教师列表适配器
 */
public class TeacherAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TeacherData> teachers;
    private OnItemClickListener listener;

    public TeacherAdapter(Context context, List<TeacherData> teachers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.teachers = teachers;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.all_teachers_list_item, parent, false);
        return new TeacherViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TeacherViewHolder th = (TeacherViewHolder) holder;
        TeacherData data = teachers.get(position);
        // The default avatar shows while the photo loads and again if loading fails.
        Glide.with(context)
                .load(data.officialPhoto)
                .dontAnimate()
                .placeholder(R.drawable.default_avater)
                .error(R.drawable.default_avater)
                .into(th.avatar);
        th.name.setText(data.userName);
        th.subject.setText(data.course);
        // An empty or null age counts as zero years: null gives "0年教龄" and "5" gives "5年教龄".
        if (TextUtils.isEmpty(data.teacherAge)) {
            th.teachTime.setText("0年教龄");
        } else {
            th.teachTime.setText(data.teacherAge + "年教龄");
        }
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    class TeacherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView avatar;
        public TextView name;
        public TextView subject;
        public TextView teachTime;
        public ImageView arrow;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            // The avatar view is a CircleImageView held through its ImageView type.
            avatar = (CircleImageView) itemView.findViewById(R.id.civAvater);
            name = (TextView) itemView.findViewById(R.id.tvName);
            subject = (TextView) itemView.findViewById(R.id.tvSubject);
            teachTime = (TextView) itemView.findViewById(R.id.tvTeachTime);
            arrow = (ImageView) itemView.findViewById(R.id.ivArrow);
            // The whole row takes the click, not only the arrow.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps before a listener is set are ignored. getAdapterPosition returns NO_POSITION
            // (-1) while a row is being removed, so a listener has to allow for it.
            if(null != listener){
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and passing null turns
     * clicks off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
