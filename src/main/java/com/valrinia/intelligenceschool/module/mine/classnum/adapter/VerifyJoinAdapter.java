/*
 * Gives a list the same ten rows every time. Rows hold no data, and getView inflates the row
 * layout only when the list hands over no view to reuse.
 */
package com.valrinia.intelligenceschool.module.mine.classnum.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrinia.intelligenceschool.R;

/**
 * 审核加入列表。还没有数据来源，和 ClassMemberAdapter 一样显示固定 10 行空白行，每行点击进入审核详情。
 */
public class VerifyJoinAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, from 0 to 9.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_verify_join, null);
        }
        return convertView;
    }
}
