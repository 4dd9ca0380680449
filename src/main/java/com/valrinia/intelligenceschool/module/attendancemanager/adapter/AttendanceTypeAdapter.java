/*
 * Shows one row per attendance zone type with its name, the counts of users who entered and left,
 * and a round progress ring. The ring holds the entered share as a whole percent. setData swaps
 * the list reference and redraws every row, and taps go to a listener with the row position.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.AttendanceTypeData;
import com.valrinia.intelligenceschool.widget.roundprogress.RoundProgress;

import java.util.List;

public class AttendanceTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AttendanceTypeData> types;
    private OnItemClickListener listener;

    public AttendanceTypeAdapter(Context context, List<AttendanceTypeData> types) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.types = types;
    }

    /**
     * Keeps the passed reference rather than a copy, so later edits to that list show up on the
     * next bind. The list must be non-null because getItemCount calls size on it.
     */
    public void setData(List<AttendanceTypeData> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.student_attendance_recycler_list_item, parent, false);
        TypeViewHolder holder = new TypeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TypeViewHolder viewHolder = (TypeViewHolder) holder;
        AttendanceTypeData attendanceType = types.get(position);
        // A null entry is skipped, so the recycled row keeps whatever it was last bound to.
        if (attendanceType != null) {
            viewHolder.nameText.setText(attendanceType.zoneTypeName);

            // A null user list is shown as zero people.
            if (attendanceType.inUserList != null) {
                viewHolder.enterNumText.setText("进" + attendanceType.inUserList.size() + "人");
            } else {
                viewHolder.enterNumText.setText("进0人");
            }
            if (attendanceType.outUserList != null) {
                viewHolder.leaveNumText.setText("出" + attendanceType.outUserList.size() + "人");
            } else {
                viewHolder.leaveNumText.setText("出0人");
            }

            // The percent is entered*100/total with integer division, which truncates: 3 in and 1
            // out gives 300/4 = 75, and 1 in and 2 out gives 100/3 = 33. The ring stays at 0 when
            // either list is null or both are empty, which also keeps the division away from a
            // zero total.
            if (attendanceType.inUserList != null && attendanceType.outUserList != null) {
                int total = attendanceType.inUserList.size() + attendanceType.outUserList.size();
                if (total != 0) {
                    viewHolder.progress.setProgress(attendanceType.inUserList.size() * 100 / total);
                } else {
                    viewHolder.progress.setProgress(0); //出勤率为0
                }
            } else {
                viewHolder.progress.setProgress(0); //出勤率为0
            }
        }
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * Finds every row view once at creation, so binding only sets values.
     */
    class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rootLayout;
        public TextView nameText;
        public RoundProgress progress;
        public TextView enterNumText;
        public TextView leaveNumText;

        public TypeViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlItem);
            nameText = (TextView) itemView.findViewById(R.id.tvAttendanceName);
            progress = (RoundProgress) itemView.findViewById(R.id.roundProgress);
            enterNumText = (TextView) itemView.findViewById(R.id.tvEnterNum);
            leaveNumText = (TextView) itemView.findViewById(R.id.tvLeaveNum);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps whose holder no longer maps to an adapter position (-1).
            if (listener != null && getAdapterPosition() != -1) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Read on every tap, so it can be registered before or after the adapter is attached.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
