/*
 * Abstract BaseAdapter base that keeps its items in a List and leaves getView to subclasses.
 * addItems and clear change the list without calling notifyDataSetChanged, so callers must refresh
 * the view themselves.
 */
package com.valrinia.intelligenceschool.module.communication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public ArrayListAdapter(Context context) {
        // Starts from an empty ArrayList, so addItems and clear work at once.
        this(context, new ArrayList<T>());
    }

    public ArrayListAdapter(Context context, List<T> items) {
        this.context = context;
        // The given list is used as is and must support addAll and clear.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItems(Collection<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }
}
