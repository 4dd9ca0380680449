/*
 * Supplies WheelView rows as single-line, centred TextViews. Subclasses give the row count and the
 * text for each index, and this class creates or reuses the TextView and sets its text.
 */
package com.valrinia.intelligenceschool.widget.select_area;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * WheelView 的数据源：每一项是一行居中的文字，文字由子类的 getItemText 给出。
 */
public abstract class WheelViewAdapter {

    protected Context context;

    protected WheelViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * @param convertView 滚出可见范围后回收的项，可复用
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else, including null,
        // gets a new one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
        textView.setText(getItemText(index));
        return textView;
    }

    /**
     * 非循环滚轮在首项之前、末项之后的空白行。
     */
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Blank rows use the same TextView style as real rows, so they have the same height;
        // WheelView reads its row height from whichever row comes first, and that row may be
        // blank.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
        textView.setText("");
        return textView;
    }

    private TextView createTextView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(0xFF333333);
        // A single line plus 8 dp of padding above and below keeps every row the same height.
        textView.setLines(1);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }
}
