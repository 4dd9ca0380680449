/*
 * Backs a ListView of friends that is sorted by the first character of getLetters and grouped by
 * it. SectionIndexer treats that character's code as the section number: getView shows an
 * uppercase letter header only on the first row of each section, then the display name if one
 * exists or else the name. The portrait URL comes from AppDataManager and is loaded with Glide.
 */
package com.valrinia.intelligenceschool.module.communication.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;

import java.util.List;

public class FriendAdapter extends BaseAdapter implements SectionIndexer {

    private List<Friend> friends;
    private Context context;

    public FriendAdapter(Context context, List<Friend> friends) {
        super();
        this.context = context;
        this.friends = friends;
    }

    /**
     * Replaces the list and redraws the whole list.
     */
    public void setFriends(List<Friend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    /**
     * A null list counts as empty instead of throwing.
     */
    public int getCount() {
        if (friends != null)
            return friends.size();
        return 0;
    }

    /**
     * A position past the end, or a null list, returns null instead of throwing.
     */
    public Object getItem(int position) {
        if (friends == null)
            return null;
        else if (position >= friends.size())
            return null;
        else
            return friends.get(position);
    }

    public long getItemId(int position) {
        // Uses the position as the id, so ids follow order and not the friend.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder viewHolder;
        Friend fri = friends.get(position);
        // A new row gets a holder in its tag, and a recycled row reuses it to skip findViewById.
        if (convertView == null) {
            viewHolder = new FriendViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.communication_contact_friend_item, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.friendname);
            viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.portraitView = (SelectableRoundedImageView) convertView.findViewById(R.id.frienduri);
            viewHolder.idView = (TextView) convertView.findViewById(R.id.friend_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) convertView.getTag();
        }
        // A friend whose letters start with "B" has section 66; if getPositionForSection(66) is
        // this row, it is the first "B" and gets a header showing "B".
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.catalogView.setVisibility(View.VISIBLE);
            String letters = fri.getLetters();
            // Only the first character is shown, uppercased; empty letters are shown as they are.
            if (!TextUtils.isEmpty(letters)) {
                letters = String.valueOf(letters.toUpperCase().charAt(0));
            }
            viewHolder.catalogView.setText(letters);
        } else {
            viewHolder.catalogView.setVisibility(View.GONE);
        }
        // A display name, when the friend has one, takes precedence over the name.
        if (fri.isExitsDisplayName()) {
            viewHolder.nameView.setText(friends.get(position).getDisplayName());
        } else {
            viewHolder.nameView.setText(friends.get(position).getName());
        }

        String imgUrl = AppDataManager.getInstance().getPortraitUri(friends.get(position));

        Glide.with(context)
                .load(imgUrl)
                .placeholder(
                        R.drawable.communication_default_avater)
                .error(
                        R.drawable.communication_default_avater)
                .dontAnimate()
                .into(viewHolder.portraitView);
        return convertView;
    }

    public Object[] getSections() {
        // Returns no section labels, so any fast-scroll overlay has nothing to show.
        return new Object[0];
    }

    /**
     * Linear scan for the first friend whose leading letter code equals the section; returns -1 if
     * none match.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            if (friends.get(i).getLetters().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // The leading char is widened to its int code, so getLetters must be non-null and
        // non-empty for every friend.
        return friends.get(position).getLetters().charAt(0);
    }

    final static class FriendViewHolder {
        TextView nameView;
        TextView catalogView;
        TextView idView;
        SelectableRoundedImageView portraitView;
    }
}
