/*
 * Lists attendance periods, and each row shows "beginTime - endTime". updateData swaps in a whole
 * new list and rebinds every row. A tap on a row is forwarded, with the row's adapter position, to
 * an optional AttendanceItemListener set through setOnItemClickListener.
 */
package com.valrinia.intelligenceschool.module.classplaque.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.classplaque.ClassAttendanceData;

import java.util.List;

public class ClassAttendanceAdapter  extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ClassAttendanceData> attendanceList;

    public ClassAttendanceAdapter(Context context, List<ClassAttendanceData> attendanceList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.attendanceList = attendanceList;
    }

    /**
     * The adapter keeps the given list reference, not a copy, and notifyDataSetChanged redraws all
     * rows.
     */
    public void updateData(List<ClassAttendanceData> items) {
        this.attendanceList = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.class_plaque_class_attendance_list_item, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttendanceViewHolder attendanceViewHolder = (AttendanceViewHolder) holder;

        // A begin time of "08:00" and an end time of "08:45" show as "08:00 - 08:45".
        attendanceViewHolder.timeText.setText(attendanceList.get(position).beginTime + " - " + attendanceList.get(position).endTime);
    }

    @Override
    public int getItemCount() {
        return attendanceList.size();
    }

    /**
     * The listener is null until setOnItemClickListener is called, and taps are ignored until
     * then.
     */
    private AttendanceItemListener itemListener;

    public interface AttendanceItemListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(AttendanceItemListener listener) {
        itemListener = listener;
    }

    class AttendanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView timeText;

        public AttendanceViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tvTime);
            // The whole row view is the click target, and the holder itself handles the click.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                // getAdapterPosition gives the row's position at tap time, which can be
                // RecyclerView.NO_POSITION while the item is being removed.
                itemListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
