/*
 * Turns a row index into the value minValue + index and renders it with an optional format string,
 * followed by a label that stays empty unless setLabel is called.
 */
package com.valrinia.intelligenceschool.widget.select_area.adapter;

import android.content.Context;

import com.valrinia.intelligenceschool.widget.select_area.WheelViewAdapter;

/**
 * min 到 max 的整数滚轮数据，可指定格式(如 "%02d")和跟在数字后的单位文字。
 */
public class NumericWheelAdapter extends WheelViewAdapter {

    private int minValue;
    private int maxValue;
    private String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so 1 to 12 gives 12 rows.
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        // Example: format "%02d" with value 5 and label " min" gives "05 min".
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return text + label;
    }
}
