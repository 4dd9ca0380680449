/*
 * Wraps an array as wheel data: the row count is the array's length, and each row shows its
 * element's toString(), or empty text for a null element.
 */
package com.valrinia.intelligenceschool.widget.select_area.adapter;

import android.content.Context;

import com.valrinia.intelligenceschool.widget.select_area.WheelViewAdapter;

/**
 * 以数组为数据的滚轮，每项显示元素的 toString()。
 */
public class ArrayWheelAdapter<T> extends WheelViewAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
