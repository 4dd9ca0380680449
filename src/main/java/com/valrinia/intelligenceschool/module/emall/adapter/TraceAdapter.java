/*
 * Draws a logistics trace as a timeline of RecyclerView rows, showing the traces list in reverse
 * so that its last element is at the top. The top row is shown in green with its white background
 * visible, the other rows are gray, and the bottom row hides its connecting line.
 */
package com.valrinia.intelligenceschool.module.emall.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.emall.TraceData;

import java.util.ArrayList;

/**
 * 订单追踪适配器
 */
public class TraceAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Indexed from its end by onBindViewHolder and sized by getItemCount, so it must not be null
     * while the adapter is attached.
     */
    private ArrayList<TraceData> traces;

    public TraceAdapter(Context context, ArrayList<TraceData> trace) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.traces = trace;
    }

    public void setTraces(ArrayList<TraceData> traces){
        this.traces = traces;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.emall_logistics_recycler_list_item, parent, false);
        return new TraceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TraceViewHolder traceHolder = (TraceViewHolder) holder;
        // Defaults are reset first, because recycled holders may still have the highlight or the
        // hidden line from an earlier row.
        traceHolder.contentView.setVisibility(View.GONE);
        traceHolder.lineView.setVisibility(View.VISIBLE);
        // Reverses the order. With 3 traces, position 0 reads index 2 and position 2 reads index
        // 0.
        TraceData trace = traces.get(traces.size() - position - 1);
        traceHolder.infoText.setText(trace.AcceptStation);
        traceHolder.timeText.setText(trace.AcceptTime);
        // The top row gets the green point, green text and visible background.
        if (position == 0) {
            traceHolder.contentView.setVisibility(View.VISIBLE);
            traceHolder.pointView.setImageResource(R.drawable.emall_logistics_green_point_shape);
            traceHolder.infoText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
            traceHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
        } else {
            // Only the bottom row hides the line below its point. With a single trace, the top-row
            // branch is taken instead, so its line stays visible.
            if (position == traces.size() - 1) {
                traceHolder.lineView.setVisibility(View.GONE);
            }
            traceHolder.pointView.setImageResource(R.drawable.emall_logistics_gray_point_shape);
            traceHolder.infoText.setTextColor(ContextCompat.getColor(context, R.color.text_gray_light));
            traceHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.text_gray_light));
        }
    }

    @Override
    public int getItemCount() {
        return traces.size();
    }

    class TraceViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public ImageView pointView;
        public TextView infoText;
        public TextView timeText;
        public View lineView;

        public TraceViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.viewWhiteContent);
            pointView = (ImageView) itemView.findViewById(R.id.ivPoint);
            infoText = (TextView) itemView.findViewById(R.id.tvDetailInfo);
            timeText = (TextView) itemView.findViewById(R.id.tvDetailTime);
            lineView = itemView.findViewById(R.id.viewLine);
        }
    }
}
