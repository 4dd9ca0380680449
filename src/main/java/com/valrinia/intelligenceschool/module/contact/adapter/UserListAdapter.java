/*
 * Turns each LoginUser into a row with a round avatar loaded by Glide, the user name, and phone
 * and chat icons. One click listener on the holder serves the row and both icons, and it sends
 * each tap to the matching OnUserActionListener method with the row's adapter position. The
 * listener uses that position to index its own list, which is the same list this adapter holds
 * when the caller passes it in.
 */
package com.valrinia.intelligenceschool.module.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.LoginUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {

    private OnUserActionListener listener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; setUsers swaps it and redraws all rows, and getItemCount follows its
     * size.
     */
    private List<LoginUser> users;

    public UserListAdapter(Context context, List<LoginUser> users) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.users = users;
    }

    public void setUsers(List<LoginUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.contact_right_recycler_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userHolder = (UserViewHolder) holder;
        LoginUser user = users.get(position);

        // The default avatar shows while the image loads and again if loading fails, and
        // dontAnimate turns off Glide's transition when the image is set.
        Glide.with(context).load(user.headPhoto).dontAnimate().placeholder(R.drawable.default_avater)
                .error(R.drawable.default_avater).into(userHolder.avatarImage);
        userHolder.nameText.setText(user.userName);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void setOnUserActionListener(OnUserActionListener listener) {
        this.listener = listener;
    }

    public interface OnUserActionListener {
        public void onItemClick(View view, int position);

        public void onPhoneClick(View view, int position);

        public void onChatClick(View view, int position);
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleImageView avatarImage;
        public TextView nameText;
        public ImageView phoneIcon;
        public ImageView chatIcon;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.civAvater);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            phoneIcon = (ImageView) itemView.findViewById(R.id.ivPhone);
            chatIcon = (ImageView) itemView.findViewById(R.id.ivChat);

            // The same holder listens on the row and on both icons; onClick tells them apart by
            // view id.
            itemView.setOnClickListener(this);
            phoneIcon.setOnClickListener(this);
            chatIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Any id other than the two icons counts as a tap on the row itself and goes to
                // onItemClick.
                if (view.getId() == R.id.ivPhone) {
                    listener.onPhoneClick(view, getAdapterPosition());
                } else if (view.getId() == R.id.ivChat) {
                    listener.onChatClick(view, getAdapterPosition());
                } else {
                    listener.onItemClick(view, getAdapterPosition());
                }
            }
        }
    }
}
