/*
 * Binds a list of DormitoryData into a grid of dormitory cells, each showing the name, a
 * present/capacity count and a colored status word chosen from inCount and count. The owning
 * screen passes its list to the constructor or to setDormitories, which swaps the reference and
 * redraws every cell. Taps on a cell go through the holder's click handler to the one registered
 * OnItemClickListener, with the cell's current adapter position. Divider visibility depends only
 * on position and assumes rows of four cells.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.DormitoryData;
import com.valrinia.intelligenceschool.widget.SquareLayout;

import java.util.List;

/**
 * 描述: 宿舍管理模块宿舍列表适配器
 */
public class DormitoryListAdapter extends RecyclerView.Adapter {

    /**
     * Used only to resolve the status text colors.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; getItemCount and binding read it directly, so it must not be
     * null.
     */
    private List<DormitoryData> dormitories;
    private OnItemClickListener itemClickListener;

    public DormitoryListAdapter(Context context, List<DormitoryData> dormitories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dormitories = dormitories;
    }

    /**
     * Replaces the list and asks for a full rebind with no diffing, so every visible cell is
     * redrawn.
     */
    public void setDormitories(List<DormitoryData> dormitories) {
        this.dormitories = dormitories;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recycler_dormitory_manager_list, parent, false);
        return new DormitoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only DormitoryViewHolder instances.
        DormitoryViewHolder dormitoryViewHolder = (DormitoryViewHolder) holder;
        DormitoryData data = dormitories.get(position);
        if (data != null) {
            dormitoryViewHolder.nameView.setText(data.name);
            // For example, 3 of 4 residents present shows "3/4".
            dormitoryViewHolder.statisticsView.setText(data.inCount + "/" + data.count);

            // The tests run in order: nobody present first, then fewer than capacity, otherwise
            // full. inCount 3 with count 4 gives 缺人, and 4 of 4 gives 满员. An empty room with count
            // 0 reads 无人 because the first test wins.
            if (data.inCount == 0) { // 无人
                dormitoryViewHolder.directionView.setText("无人");
                dormitoryViewHolder.directionView.setTextColor(ContextCompat.getColor(context, R.color.text_red));
            } else if (data.inCount < data.count) { // 缺人
                dormitoryViewHolder.directionView.setText("缺人");
                dormitoryViewHolder.directionView.setTextColor(ContextCompat.getColor(context, R.color.lightblue));
            } else { // 满员
                dormitoryViewHolder.directionView.setText("满员");
                dormitoryViewHolder.directionView.setTextColor(ContextCompat.getColor(context, R.color.text_green));
            }
        }

        // Hides the right divider on the last cell of each row of four: positions 3, 7 and 11 give
        // (position+1)%4 == 0. Both branches set visibility because holders are recycled across
        // positions.
        if ((position + 1) % 4 == 0) {
            dormitoryViewHolder.rightLine.setVisibility(View.GONE);
        } else {
            dormitoryViewHolder.rightLine.setVisibility(View.VISIBLE);
        }

        // Only the first row, positions 0 to 3, shows a top divider. Visibility is set in both
        // branches for the same recycling reason. These divider rules run even when the entry is
        // null.
        if (position < 4) {
            dormitoryViewHolder.topLine.setVisibility(View.VISIBLE);
        } else {
            dormitoryViewHolder.topLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Cell count equals the list size, so an empty list shows no cells.
        return dormitories.size();
    }

    class DormitoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SquareLayout layoutView;
        public TextView nameView;
        public TextView statisticsView;
        public TextView directionView;
        public View rightLine;
        public View bottomLine;
        public View topLine;
        public DormitoryViewHolder(View itemView) {
            super(itemView);
            layoutView = (SquareLayout) itemView.findViewById(R.id.slDormitoryItem);
            nameView = (TextView) itemView.findViewById(R.id.tvDormitoryName);
            statisticsView = (TextView) itemView.findViewById(R.id.tvDormitoryStatistics);
            directionView = (TextView) itemView.findViewById(R.id.tvAttendanceDirection);
            bottomLine = itemView.findViewById(R.id.viewBottomLine);
            rightLine = itemView.findViewById(R.id.viewRightLine);
            topLine = itemView.findViewById(R.id.viewTopLine);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the holder's item is pending removal or
            // a data change has not been laid out yet, so such taps are dropped instead of
            // reporting -1.
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * position indexes the same list the caller handed to this adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
