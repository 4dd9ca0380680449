/*
 * Supplies an adapter that reports no rows, so a list bound to it stays empty and never asks
 * getView for a row.
 */
package com.valrinia.intelligenceschool.module.schoolrecharge.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrinia.intelligenceschool.R;

/**
 * 校园卡充值记录列表。还没有数据来源，列表为空。
 */
public class CardRechargeAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is returned as it is, and a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_card_recharge, null);
        }
        return convertView;
    }
}
