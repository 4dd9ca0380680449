/*
 * Shows root product categories, three per row as the divider rule assumes. Each row loads the
 * category image with Glide, shows the category name, and hides its right-hand divider on every
 * third item. A tap on a row goes to one OnItemClickListener with the row's adapter position.
 */
package com.valrinia.intelligenceschool.module.emall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.emall.sort.RootSortData;

import java.util.ArrayList;

/**
 * Emall 商品根类别目录
 */

public class RootSortAdapter extends RecyclerView.Adapter {

    /**
     * Public and held by reference. setData swaps it and redraws all rows, while direct changes to
     * it need their own notify call.
     */
    public ArrayList<RootSortData> sortList;

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    // constructor
    public RootSortAdapter(Context context, ArrayList<RootSortData> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sortList = list;
    }

    public void setData(ArrayList<RootSortData> list) {
        this.sortList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.emall_home_recycler_item, parent, false);
        RootSortViewHolder holder = new RootSortViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RootSortViewHolder rootHolder = (RootSortViewHolder) holder;

        RootSortData data = sortList.get(position);

        // 加载图片
        Glide.with(context)
                .load(data.imgUrl)
                .placeholder(R.drawable.default_image_homework)
                .error(R.drawable.default_error_image_homework)
                .into(rootHolder.icon);

        // 显示分类名称
        rootHolder.name.setText(data.sortName);

        // 每行第三项不显示右侧分割线
        if ((position + 1) % 3 == 0) {
            // Positions are zero-based, so position + 1 is the item's ordinal: position 2 gives 3
            // % 3 == 0 and drops the divider, while position 3 gives 1 and keeps it. Both branches
            // set the visibility, so a recycled holder never keeps the previous row's state.
            rootHolder.rightLine.setVisibility(View.GONE);
        } else {
            rootHolder.rightLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if sortList is null; an empty list shows no categories.
        return sortList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner class so onClick sees the adapter's listener as it is at tap time; the views are
     * looked up once here instead of on every bind.
     */
    class RootSortViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView name;
        public View bottomLine, rightLine;

        public RootSortViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            name = (TextView) itemView.findViewById(R.id.tvIconName);
            bottomLine = itemView.findViewById(R.id.viewBottomLine);
            rightLine = itemView.findViewById(R.id.viewRightLine);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION while the row is being removed, so
            // listeners should check it before indexing sortList.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
