/*
 * Abstract RecyclerView adapter base that gives subclasses a shared list of items, empty until
 * they replace it.
 */
package com.valrinia.intelligenceschool.module.friendnews.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> items = new ArrayList<T>();

}
