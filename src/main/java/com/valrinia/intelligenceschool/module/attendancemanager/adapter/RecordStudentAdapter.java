/*
 * Lists a class's students as avatar-and-name rows for the attendance record screen, loading
 * avatars with Glide and passing taps to a listener. setData swaps in a new list and redraws. The
 * owning activity keeps its own copy of the same users and indexes it by the reported position, so
 * both lists must stay in the same order.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.LoginUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RecordStudentAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LoginUser> users;
    private OnItemClickListener listener;

    public RecordStudentAdapter(Context context, List<LoginUser> users) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.users = users;
    }

    /**
     * Keeps the given reference rather than a copy; it must be non-null since getItemCount calls
     * size on it.
     */
    public void setData(List<LoginUser> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.attendance_record_student_list_item, parent, false);
        UserViewHolder holder = new UserViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder viewHolder = (UserViewHolder) holder;
        LoginUser loginUser = users.get(position);
        // Placeholder and error images are the same default avatar, so a missing or failed photo
        // still fills the circle.
        Glide.with(context)
                .load(loginUser.headPhoto)
                .dontAnimate()
                .placeholder(R.drawable.default_avater)
                .error(R.drawable.default_avater)
                .into(viewHolder.avatar);
        // Rows show userName here, whereas AtSchoolUserAdapter shows realName.
        viewHolder.nameText.setText(loginUser.userName);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView avatar;
        public TextView nameText;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.civAvater);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position comes from getAdapterPosition at tap time, so it refers to the
                // current list even after setData.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
