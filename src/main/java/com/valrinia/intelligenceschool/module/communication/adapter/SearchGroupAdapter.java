/*
 * Binds class search results to a RecyclerView, one row per entry showing the school name and the
 * class name. Each row is inflated from one layout and held in a GroupViewHolder, which registers
 * itself as the row's click listener and reports the adapter position to the
 * GroupItemClickListener set with setListener.
 */
package com.valrinia.intelligenceschool.module.communication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.SearchClassData;

import java.util.List;

public class SearchGroupAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SearchClassData> items;

    public SearchGroupAdapter(Context context, List<SearchClassData> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Keeps the list reference it is given instead of copying it and asks for a full redraw, so
     * later changes to that list appear only after another notify call.
     */
    public void setItems(List<SearchClassData> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.communication_search_groups_recyclerview_item, parent, false);
        GroupViewHolder holder = new GroupViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GroupViewHolder holder1 = (GroupViewHolder) holder;
        SearchClassData data = items.get(position);
        holder1.schoolName.setText(data.schoolName);
        holder1.className.setText(data.className);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView schoolName;
        public TextView className;
        public ImageView arrow;
        public GroupViewHolder(View view) {
            super(view);
            schoolName = (TextView) view.findViewById(R.id.tvSchoolName);
            className = (TextView) view.findViewById(R.id.tvClassName);
            arrow = (ImageView) view.findViewById(R.id.ivArrow);
            view.setOnClickListener(this);
        }

        /**
         * getAdapterPosition can return RecyclerView.NO_POSITION (-1) for a click that arrives
         * while the data is being updated, and that value reaches the listener unchanged; no click
         * is reported while no listener is set.
         */
        @Override
        public void onClick(View v) {
            if(listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface GroupItemClickListener{
        void onItemClick(View v, int position);
    }

    private GroupItemClickListener listener;

    public void setListener(GroupItemClickListener listener) {
        this.listener = listener;
    }
}
