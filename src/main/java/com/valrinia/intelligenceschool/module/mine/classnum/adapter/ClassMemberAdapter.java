/*
 * Fills a ListView with ten rows inflated from the homework detail row layout. Each new row stores
 * a ViewHolder in its tag, so the three child lookups run only once per inflated view and recycled
 * rows reuse them.
 */
package com.valrinia.intelligenceschool.module.mine.classnum.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ClassMemberAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // The count is fixed at ten whatever data exists, so the list always shows exactly ten
        // rows.
        return 10;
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
        ViewHolder holder = null;

        if (convertView == null) {
            convertView =
                    View.inflate(parent.getContext(), R.layout.homework_detail_list_item, null);
            holder = new ViewHolder();

            holder.avatar = (CircleImageView) convertView.findViewById(R.id.civAvater);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.status = (TextView) convertView.findViewById(R.id.tvStatus);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder it was given when first inflated, so no
            // findViewById calls repeat here.
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so every row's status text is hidden while still
        // taking up its layout space, because INVISIBLE is used rather than GONE.
        holder.status.setVisibility(View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView status;
    }

}
