/*
 * Shows a list of LoginUser children as name rows and forwards row taps, with the tapped position,
 * to an optional listener. The list is held by reference and replaced as a whole through
 * setChildList, which redraws every row. Each view holder registers itself as its row's click
 * handler.
 */
package com.valrinia.intelligenceschool.module.schoolbus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.LoginUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Description:孩子列表数据适配器
 */
public class ChildListAdapter extends RecyclerView.Adapter {

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; getItemCount calls size on it, so it must not be null.
     */
    private List<LoginUser> childList;

    public ChildListAdapter(Context context, List<LoginUser> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        childList = list;
    }

    public void setChildList(List<LoginUser> childList) {
        this.childList = childList;
        // A full refresh, because the adapter is not told which rows changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.absence_child_list_recycler_item, parent, false);
        ChildViewHolder holder = new ChildViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        LoginUser userInfo = childList.get(position);
        // A row shows userName, falling back to nickName when userName is null or empty.
        if (!TextUtils.isEmpty(userInfo.userName)) {
            viewHolder.nameView.setText(userInfo.userName);
        } else  {
            viewHolder.nameView.setText(userInfo.nickName);
        }

        //头像暂未设定
    }

    @Override
    public int getItemCount() {
        // The row count follows the current list's size on every call, so it reflects a list
        // passed through setChildList.
        return childList.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView avatarView;
        public TextView nameView;

        public ChildViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.civChildAvater);
            nameView = (TextView) view.findViewById(R.id.tvChildName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive while the item has no adapter position (being removed or waiting
            // for layout) are dropped, and nothing happens until a listener is set.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
