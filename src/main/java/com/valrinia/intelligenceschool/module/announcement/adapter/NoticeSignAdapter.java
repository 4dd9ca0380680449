/*
 * Binds the users asked to sign a notice to rows with avatar, name and signing state, and passes
 * row taps to an optional listener. Whether a user has signed is judged only by a non-empty
 * signPath: signed rows show the sign time, the "已签" label and an arrow icon, while unsigned rows
 * hide the time and show "未签" in red. setSignUsers replaces the held list and redraws every row.
 */
package com.valrinia.intelligenceschool.module.announcement.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.NoticeSignUserData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 通知签收用户列表适配器
 */

public class NoticeSignAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; must be non-null, since getItemCount reads its size.
     */
    private List<NoticeSignUserData> signUsers;

    public NoticeSignAdapter(Context context, List<NoticeSignUserData> signUsers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.signUsers = signUsers;
    }

    public void setSignUsers(List<NoticeSignUserData> signUsers) {
        this.signUsers = signUsers;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_recycler_signature_statistics_list, parent, false);
        return new SignUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SignUserViewHolder viewHolder = (SignUserViewHolder) holder;
        NoticeSignUserData user = signUsers.get(position);
        // A null entry binds nothing.
        if (null != user) {
            // Loads headPhoto without the fade animation and shows the default avatar both while
            // loading and on failure.
            Glide.with(context).load(user.headPhoto).dontAnimate()
                    .placeholder(R.drawable.default_avater).error(R.drawable.default_avater)
                    .into(viewHolder.avatarView);
            viewHolder.nameView.setText(user.userName);
            // Both branches set time visibility, status text, colour and drawables, so a recycled
            // row never carries over another user's state.
            if (TextUtils.isEmpty(user.signPath)) {
                viewHolder.timeView.setVisibility(View.GONE);
                viewHolder.statusView.setText("未签");
                viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                viewHolder.statusView.setCompoundDrawables(null, null, null, null);
            } else {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                // The time line is the fixed label followed by signTime as received, with no
                // formatting.
                viewHolder.timeView.setText("签名时间: " + user.signTime);
                viewHolder.statusView.setText("已签");
                viewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                Drawable rightDrawable = ContextCompat.getDrawable(context, R.drawable.mine_arrow);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set first
                // to the icon's minimum width and height.
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                viewHolder.statusView.setCompoundDrawables(null, null, rightDrawable, null);
            }
        }

    }

    @Override
    public int getItemCount() {
        return signUsers.size();
    }

    class SignUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView statusView;

        public SignUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civAvatar);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            statusView = (TextView) itemView.findViewById(R.id.tvSignatureStatus);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are ignored while no listener is set or while the holder has no adapter
            // position (NO_POSITION), as during removal.
            if (null != itemClickListener && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
