/*
 * Lists children as RecyclerView rows that show each LoginUser's nickname. A tap on a row is
 * passed to an optional OnItemClickListener together with the row's adapter position.
 */
package com.valrinia.intelligenceschool.module.emall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.LoginUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 孩子适配器
 */

public class ChildAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and never replaced, so changes to the list appear only after the adapter
     * is notified from outside.
     */
    private List<LoginUser> children;
    private OnItemClickListener listener;

    public ChildAdapter(Context context, List<LoginUser> children) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.children = children;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.absence_child_list_recycler_item, parent, false);
        return new ChildViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        // Only the nickname is bound; the avatar view in the holder gets no value in this method.
        LoginUser child = children.get(position);
        viewHolder.nameText.setText(child.nickName);
    }

    @Override
    public int getItemCount() {
        // Calls size() on the list passed to the constructor, so that list must not be null.
        return children.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView avatarImage;
        public TextView nameText;

        public ChildViewHolder(View itemView) {
            super(itemView);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.civChildAvater);
            nameText = (TextView) itemView.findViewById(R.id.tvChildName);
            // Only the whole row is clickable. The position comes from getAdapterPosition at click
            // time, so it follows any change in the adapter since the row was bound.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
