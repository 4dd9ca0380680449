/*
 * Inflates class rows for a RecyclerView with a fixed row count and no bound data. Each holder
 * only looks up its class TextView, and onBindViewHolder leaves the text as the layout defines it.
 */
package com.valrinia.intelligenceschool.module.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

/**
 * 选择班级的适配器
 */

public class SelectClassAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;

    public SelectClassAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.select_class_list_item, parent, false);
        ClassViewHolder holder = new ClassViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Always reports six rows, whatever data exists.
        return 6;
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {
        public TextView classText;

        /**
         * The TextView is found once per holder, so a bind can reach it without repeating the
         * lookup.
         */
        public ClassViewHolder(View view) {
            super(view);
            classText = view.findViewById(R.id.tvClass);
        }
    }
}
