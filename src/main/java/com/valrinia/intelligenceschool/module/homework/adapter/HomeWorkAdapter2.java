/*
 * Shows a list of homework entries in a RecyclerView, one row per item from the supplied list.
 * onCreateViewHolder inflates a row and its holder caches the child views, and onBindViewHolder
 * first resets shared visibility state and then fills the row from one HomeWork. setData swaps the
 * list and forces a full rebind. Taps on a row's content area are passed to an optional
 * OnItemClickListener with the row's adapter position.
 */
package com.valrinia.intelligenceschool.module.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.HomeWork;

import java.util.List;

public class HomeWorkAdapter2 extends RecyclerView.Adapter {

    /**
     * Stays null until setOnItemClickListener is called, and taps are silently ignored while it is
     * null.
     */
    private OnItemClickListener listener;
    private List<HomeWork> homeWorks;
    private Context context;
    private LayoutInflater inflater;

    public HomeWorkAdapter2(Context context, List<HomeWork> homeWorks) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.homeWorks = homeWorks;
    }

    /**
     * Replaces the list reference and rebinds every visible row, so later changes made to the
     * passed list show up only after another notify call.
     */
    public void setData(List<HomeWork> findNewsDatas) {
        this.homeWorks = findNewsDatas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The RecyclerView attaches the row itself, so the root is not attached here; the parent
        // is only used to resolve layout params.
        View view = inflater.inflate(R.layout.homework_list_item, parent, false);
        HomeWorkViewHolder holder = new HomeWorkViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeWorkViewHolder viewHolder = (HomeWorkViewHolder) holder;
        // Holders are recycled, so a row that last hid its red dot would keep that state unless it
        // is reset before binding.
        resetViewState(viewHolder, position);

        HomeWork data = homeWorks.get(position);

        viewHolder.timeView.setText(data.createTime);
        viewHolder.nameView.setText(data.publishUserName);
        viewHolder.titleView.setText(data.title);
        viewHolder.contentView.setText(data.summary);

        // A null thumbnail collapses the image so the text takes its space; otherwise Glide shows
        // a placeholder while loading and an error drawable if the load fails.
        if (data.thumbPhoto == null) {
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(data.thumbPhoto).placeholder(R.drawable.default_image_homework).error(R.drawable.default_error_image_homework).into(viewHolder.imageView);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }

        // 1=已读
        if ("1".equals(data.readFlag)) {
            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up
            // the same.
            viewHolder.redDotView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.redDotView.setVisibility(View.VISIBLE);
        }

        // 1=已提交
        if ("1".equals(data.checkFlag)) {
            viewHolder.commitStatusView.setImageResource(R.drawable.homework_commit);
        } else {
            // Any value other than "1", including a null flag, shows the not-submitted icon,
            // because the constant is compared against the flag.
            viewHolder.commitStatusView.setImageResource(R.drawable.homework_no_commit);
        }
    }

    @Override
    public int getItemCount() {
        return homeWorks.size();
    }

    private void resetViewState(HomeWorkViewHolder viewHolder, int position) {
        // Both check labels are hidden on every bind, and nothing in this adapter makes them
        // visible again.
        viewHolder.checkedView.setVisibility(View.GONE);
        viewHolder.notCheckedView.setVisibility(View.GONE);
        viewHolder.commitStatusView.setVisibility(View.VISIBLE);
        viewHolder.redDotView.setVisibility(View.VISIBLE);
    }

    class HomeWorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView timeView;
        public TextView nameView;
        public ImageView imageView;
        public TextView titleView;
        public TextView contentView;
        public ImageView redDotView;
        public ImageView commitStatusView;
        public TextView checkedView;
        public TextView notCheckedView;
        public LinearLayout contentLayout;

        public HomeWorkViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            contentView = (TextView) itemView.findViewById(R.id.tvContent);
            redDotView = (ImageView) itemView.findViewById(R.id.ivRedDot);
            commitStatusView = (ImageView) itemView.findViewById(R.id.ivCommitStatus);
            checkedView = (TextView) itemView.findViewById(R.id.tvChecked);
            notCheckedView = (TextView) itemView.findViewById(R.id.tvNotChecked);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.llContent);
            // Only the content area reports clicks, not the whole row.
            contentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at click time, so it reflects later inserts or removals,
                // and it is passed on unchanged even when it is RecyclerView.NO_POSITION (-1).
                listener.onItemClick(v, getAdapterPosition());
            }
        }

    }

    /**
     * The view passed in is the tapped content layout, not the row root.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
