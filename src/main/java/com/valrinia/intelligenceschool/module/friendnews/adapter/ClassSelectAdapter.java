/*
 * Shows a list of classes as rows, each labeled by joining school name, grade and class name, and
 * puts a check icon on the row whose class id matches the id given at construction. Callers
 * replace the list through setClasses. A row tap is passed on, as the view and its adapter
 * position, to the optional listener set with setOnItemClickListener. The adapter itself never
 * changes which class is checked.
 */
package com.valrinia.intelligenceschool.module.friendnews.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.ClassInfo;

import java.util.List;

public class ClassSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ClassInfo> classes;
    private OnItemClickListener listener;
    /**
     * Fixed for the adapter's lifetime; if it is null no row shows the check icon, because equals
     * returns false for null.
     */
    private String selectedClassId;

    public void setClasses(List<ClassInfo> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    public ClassSelectAdapter(Context context, List<ClassInfo> classes, String selectedClassId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.classes = classes;
        this.selectedClassId = selectedClassId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.homework_select_recycler_item, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassViewHolder vh = (ClassViewHolder) holder;
        ClassInfo c = classes.get(position);
        // Visibility is set in both branches because a recycled holder keeps the previous row's
        // state.
        if (c.classId.equals(selectedClassId)) {
            vh.checkIcon.setVisibility(View.VISIBLE);
        } else {
            vh.checkIcon.setVisibility(View.GONE);
        }
        // The parts are joined with no separator, so school "North", grade "3" and class "2" read
        // "North32".
        vh.nameView.setText(c.schoolName + c.grade + c.className);
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public ImageView checkIcon;

        public ClassViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            checkIcon = (ImageView) itemView.findViewById(R.id.ivComplete);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION while the row is being removed or a
            // layout is pending, and it is passed on as is.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
