/*
 * Shows delivery addresses in a RecyclerView, one row per UserAddressData, with the consignee,
 * phone, address text and a default marker. The list is held by reference, and setAddresses can
 * swap it for another list and redraw every row. Each row's view holder sends clicks on the row
 * itself and on its delete, edit and default-selection controls to a single OnItemClickListener,
 * which tells them apart by the clicked View.
 */
package com.valrinia.intelligenceschool.module.emall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.emall.UserAddressData;

import java.util.ArrayList;

/**
 * 送货地址适配器
 */
public class AddressAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Indexed directly by onBindViewHolder and sized by getItemCount, so it must not be null while
     * the adapter is attached.
     */
    private ArrayList<UserAddressData> addresses;
    /**
     * Stays null until setOnItemClickListener is called; until then every click in a row is
     * ignored.
     */
    private AddressAdapter.OnItemClickListener listener;

    public AddressAdapter(Context context, ArrayList<UserAddressData> addresses) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.addresses = addresses;
    }

    public void setAddresses(ArrayList<UserAddressData> addresses){
        this.addresses = addresses;
        // Redraws every row, because the new list may differ from the old one in size and content.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.emall_receipts_location_recycler_list_item, parent, false);
        return new AddressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddressViewHolder viewHolder = (AddressViewHolder) holder;
        // A null entry still takes up a row, but nothing is bound to it, so its views keep
        // whatever a recycled holder last showed.
        UserAddressData userAddress = addresses.get(position);
        if (userAddress != null) {
            viewHolder.nameText.setText(userAddress.consignee);
            viewHolder.phoneText.setText(userAddress.phone);
            viewHolder.locationText.setText(userAddress.address);
            // isDefault is compared as a string: "1" selects the icon and "0" clears it. Any other
            // value, including null, leaves the icon's selected state as it was.
            if ("0".equals(userAddress.isDefault)) {
                viewHolder.selectIcon.setSelected(false);
            } else if ("1".equals(userAddress.isDefault)) {
                viewHolder.selectIcon.setSelected(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return addresses.size();
    }

    public void setOnItemClickListener(AddressAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * One callback serves all clickable parts of a row; the View argument identifies which one was
     * tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The holder is an inner class, so its click handler reads the adapter's current listener at
     * click time rather than a copy taken at creation.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameText;
        public TextView phoneText;
        public TextView locationText;
        public RelativeLayout defaultLayout;
        public ImageView selectIcon;
        public TextView deleteText;
        public TextView editText;

        public AddressViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            phoneText = (TextView) itemView.findViewById(R.id.tvPhone);
            locationText = (TextView) itemView.findViewById(R.id.tvLocation);
            defaultLayout = (RelativeLayout) itemView.findViewById(R.id.rlSelectDefaultLocation);
            selectIcon = (ImageView) itemView.findViewById(R.id.ivSelectIcon);
            deleteText = (TextView) itemView.findViewById(R.id.tvdelete);
            editText = (TextView) itemView.findViewById(R.id.tvEdit);
            // The row, the delete text, the edit text and the default layout all share this holder
            // as their click handler.
            itemView.setOnClickListener(this);
            deleteText.setOnClickListener(this);
            editText.setOnClickListener(this);
            defaultLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The listener gets the adapter position minus one. For example, the row at
                // adapter position 3 is reported as 2.
                listener.onItemClick(v, getAdapterPosition() - 1);
            }
        }
    }
}
