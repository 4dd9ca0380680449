/*
 * Binds each ClassInfo to a row showing grade, class name and year, and highlights the row whose
 * classId equals the selected id with green text, a selected layout and a visible line. The
 * selection is held here only as an id, set through setSelectedClass or setClasses, and each of
 * those rebinds every row. Row taps go to the OnClassClickListener as the holder's adapter
 * position, which the listener uses to index the same list it passed in.
 */
package com.valrinia.intelligenceschool.module.contact.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.ClassInfo;

import java.util.List;

public class ClassListAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied: the activity's list is the one shown, so getItemCount follows
     * its size.
     */
    private List<ClassInfo> classes;
    private String selectedClassId;
    private OnClassClickListener classClickListener;

    public ClassListAdapter(Context context, List<ClassInfo> classes) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.classes = classes;
    }

    public void setSelectedClass(String selectedClassId) {
        this.selectedClassId = selectedClassId;
        // notifyDataSetChanged rebinds all rows, so the previously highlighted row returns to the
        // gray style in the same pass.
        notifyDataSetChanged();
    }

    public void setClasses(List<ClassInfo> classes, String selectedClassId) {
        this.classes = classes;
        this.selectedClassId = selectedClassId;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.contact_left_recycler_item, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassViewHolder classHolder = (ClassViewHolder) holder;
        ClassInfo classInfo = classes.get(position);

        classHolder.gradeNameText.setText(classInfo.gradeName);
        classHolder.classNameText.setText(classInfo.className);
        // The year is wrapped in parentheses; for example, 2018 shows as "(2018)".
        classHolder.yearText.setText("(" + classInfo.year + ")");

        // equals is called on classId, so every bound class needs a non-null id; a null
        // selectedClassId leaves every row unselected.
        if (classInfo.classId.equals(selectedClassId)) {
            classHolder.classLayout.setSelected(true);
            classHolder.classNameText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
            classHolder.gradeNameText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
            classHolder.yearText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
            classHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            // Both branches set every styled view, because a recycled holder otherwise keeps the
            // style of the row it showed before.
            classHolder.classLayout.setSelected(false);
            classHolder.classNameText.setTextColor(ContextCompat.getColor(context, R.color.text_gray_dark));
            classHolder.gradeNameText.setTextColor(ContextCompat.getColor(context, R.color.text_gray_dark));
            classHolder.yearText.setTextColor(ContextCompat.getColor(context, R.color.text_gray_dark));
            classHolder.lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    public void setOnClassClickListener(OnClassClickListener classClickListener) {
        this.classClickListener = classClickListener;
    }

    public interface OnClassClickListener {
        public void onClassClick(View view, int position);
    }

    class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout classLayout;
        public TextView gradeNameText;
        public TextView classNameText;
        public TextView yearText;
        public View lineView;

        public ClassViewHolder(View itemView) {
            super(itemView);
            classLayout = (LinearLayout) itemView.findViewById(R.id.llClass);
            lineView = itemView.findViewById(R.id.viewLine);
            gradeNameText = (TextView) itemView.findViewById(R.id.tvGradeName);
            classNameText = (TextView) itemView.findViewById(R.id.tvClassName);
            yearText = (TextView) itemView.findViewById(R.id.tvYear);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is skipped, so a tap during a data change or removal is not reported
            // with an invalid index.
            if (classClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                classClickListener.onClassClick(view, getAdapterPosition());
            }
        }
    }
}
