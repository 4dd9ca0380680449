/*
 * Shows a list of friend-relationship entries, each row with a portrait, a name and a status label
 * picked from the entry's friendStatus code. getView inflates or recycles a row, keeps its views
 * in a ShipViewHolder stored as the row tag, loads the portrait with Glide and binds the status.
 * Taps on the status label go to the ShipActionListener given to setListener, with the row
 * position and the raw status code.
 */
package com.valrinia.intelligenceschool.module.communication.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.entity.rongyun.FriendData;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;

import io.rong.imlib.model.UserInfo;

public class FriendShipAdapter extends ArrayListAdapter<FriendData> {
    public FriendShipAdapter(Context context) {
        super(context);
    }
    public interface ShipActionListener{
        boolean onShipAction(int position, View v, String relationship);
    }
    /**
     * Read only when a status label is tapped, so setting it after rows are bound still takes
     * effect; while it is null, taps do nothing.
     */
    ShipActionListener listener;
    class ShipViewHolder {
        SelectableRoundedImageView header;
        TextView name;
        TextView message;
        TextView state;
        /**
         * Original background of the status label, captured once at inflation so the "11" case can
         * put it back on a recycled row that had it cleared.
         */
        Drawable stateBackground;
    }


    public void setListener(ShipActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShipViewHolder holder;
        View view;
        // New rows look up their child views once and cache them through setTag; recycled rows
        // reuse that holder.
        if(convertView == null) {
            holder = new ShipViewHolder();
            view = inflater.inflate(R.layout.rs_ada_user_ship, parent, false);
            holder.name = (TextView) view.findViewById(R.id.ship_name);
            holder.message = (TextView) view.findViewById(R.id.ship_message);
            holder.header = (SelectableRoundedImageView) view.findViewById(R.id.new_header);
            holder.state = (TextView) view.findViewById(R.id.ship_state);
            holder.stateBackground = holder.state.getBackground();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ShipViewHolder) view.getTag();
        }
        final FriendData ship = items.get(position);
        holder.name.setText(ship.userName);
        String portraitUri = ship.portraitUri;
        // When the entry has no portrait address, a UserInfo built from its id and name goes to
        // AppDataManager, and the address it returns is loaded instead.
        if(ship != null && TextUtils.isEmpty(ship.portraitUri)) {
            Uri uri = Uri.parse(ship.portraitUri);
            UserInfo userInfo = new UserInfo(ship.userId,ship.userName,uri);
            portraitUri = AppDataManager.getInstance().getPortraitUri(userInfo);
        }

        Glide.with(EleedaApplication.getAppContext()).load(portraitUri).into(holder.header);
        // Cleared on every bind so a recycled row never keeps text from another entry.
        holder.message.setText("");
        // A new listener per bind captures this row's position and entry; the boolean onShipAction
        // returns is ignored.
        holder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onShipAction(position, v, ship.friendStatus);
            }
        });
        // Only "11" keeps the label's background; "10", "21", "20" and "30" show plain text with
        // the background removed.
        switch (ship.friendStatus) {
            case "11":
                holder.state.setText(R.string.agree);
                holder.state.setBackgroundDrawable(holder.stateBackground);
                break;
            case "10":
                holder.state.setText(R.string.request);
                holder.state.setBackgroundDrawable(null);
                break;
            case "21":
                holder.state.setText(R.string.ignore);
                holder.state.setBackgroundDrawable(null);
                break;
            case "20":
                holder.state.setText(R.string.added);
                holder.state.setBackgroundDrawable(null);
                break;
            case "30":
                holder.state.setText(R.string.deleted);
                holder.state.setBackgroundDrawable(null);
                break;
        }
        return view;
    }
}
