/*
 * Lists muted group members in a RecyclerView. Each row shows the member's avatar, name and unban
 * time, and its cancel button passes the row position to a CancelBannedListener. setUsers swaps
 * the backing list and refreshes all rows.
 */
package com.valrinia.intelligenceschool.module.communication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.BannedUserData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BannedUserAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Read directly by getItemCount, so it must not be null.
     */
    private List<BannedUserData> users;

    public BannedUserAdapter(Context context, List<BannedUserData> users) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.users = users;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setUsers(List<BannedUserData> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.recycle_item_group_banned_list, parent, false);
        return new BannedUserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BannedUserViewHolder viewHolder = (BannedUserViewHolder) holder;
        BannedUserData mBannedUserData = users.get(position);
        // A null entry leaves the recycled row's views unchanged.
        if (mBannedUserData != null) {
            Glide.with(context).load(mBannedUserData.portraitUri)
                    .dontAnimate()
                    .placeholder(
                            R.drawable.default_avater)
                    .error(
                            R.drawable.default_avater)
                    .into(viewHolder.avatarView);
            viewHolder.nameView.setText(mBannedUserData.userName);
            // The unban time is appended as it is stored, with no formatting.
            viewHolder.expireView.setText("解禁时间: " + mBannedUserData.time);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    class BannedUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleImageView avatarView;
        public TextView nameView, expireView;
        public TextView cancelView;

        public BannedUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civAvatar);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            expireView = (TextView) itemView.findViewById(R.id.tvBannedExpireTime);
            cancelView = (TextView) itemView.findViewById(R.id.tvCancelBanned);
            // Only the cancel button is clickable; the rest of the row takes no taps.
            cancelView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps while the holder has no adapter position, which avoids using a stale or
            // -1 index.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                // Only the position is passed; the listener looks up the user in its own data.
                listener.onCancelBanned(v, position);
            }
        }
    }


    public void setOnCancelBannedListener(CancelBannedListener listener) {
        this.listener = listener;
    }

    /**
     * Stays null until set, and cancel taps are ignored until then.
     */
    private CancelBannedListener listener;

    public interface CancelBannedListener {
        void onCancelBanned(View v, int position);
    }
}
