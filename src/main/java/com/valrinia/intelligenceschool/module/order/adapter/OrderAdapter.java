/*
 * Binds a list of OrderData rows into RecyclerView items: onCreateViewHolder inflates one item
 * layout, OrderViewHolder looks up its image and text views once, and onBindViewHolder fills them
 * from the order at that position, loading the image with Glide. The list is held by reference and
 * replaced through setOrders. Item clicks are forwarded, with the holder's adapter position, to an
 * optional OnItemClickListener.
 */
package com.valrinia.intelligenceschool.module.order.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.OrderData;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so callers that change the same list must notify the adapter
     * themselves; it must not be null, since getItemCount reads its size.
     */
    private List<OrderData> orders;
    /**
     * Optional; while it is null, taps on items do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public OrderAdapter(Context context, List<OrderData> orders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    /**
     * Swaps in a list and redraws every row; passing the list already held still triggers a full
     * redraw.
     */
    public void setOrders(List<OrderData> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.myorder_recycler_item, parent, false);
        return  new OrderViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder viewHolder = (OrderViewHolder)holder;
        OrderData data = orders.get(position);
        // Glide shows the placeholder drawable while imgUrl loads and the error drawable if that
        // load fails.
        Glide.with(context).load(data.imgUrl).placeholder(R.drawable.default_image_homework).error(R.drawable.default_error_image_homework).into(viewHolder.imageView);
        viewHolder.orderNoView.setText("订单号:" + data.orderNo);
        viewHolder.nameView.setText(data.description);
        viewHolder.locationView.setText(data.businessName);
        viewHolder.priceView.setText("¥ " + data.amountPayable);
        // Holders are recycled, so the status text and colour are cleared first; otherwise a row
        // with an unknown status would keep the label left by an earlier order.
        viewHolder.payView.setText("");
        viewHolder.payView.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        // orderStatus is matched as a string: "0" gets a red label, "1" through "4" each get their
        // own label in black, and any other value, including null, leaves the label empty.
        if ("0".equals(data.orderStatus)) {
            viewHolder.payView.setText("待付款");
            viewHolder.payView.setTextColor(ContextCompat.getColor(context, R.color.text_red));
        } else if ("1".equals(data.orderStatus)) {
            viewHolder.payView.setText("已付款");
            viewHolder.payView.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        } else if ("2".equals(data.orderStatus)) {
            viewHolder.payView.setText("已消费");
        } else if ("3".equals(data.orderStatus)) {
            viewHolder.payView.setText("已取消");
        } else if ("4".equals(data.orderStatus)) {
            viewHolder.payView.setText("已退款");
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        public TextView orderNoView;
        public TextView nameView;
        public TextView locationView;
        public TextView priceView;
        public TextView payView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            orderNoView = (TextView) itemView.findViewById(R.id.tvOrderNo);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            locationView = (TextView) itemView.findViewById(R.id.tvLoc);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            payView = (TextView) itemView.findViewById(R.id.tvPay);
            // The whole item view is the click target, with the holder itself as the listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition gives the position at click time, which can differ from the
                // position used when the row was bound if the list changed since.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Callback for a tapped order row, given the clicked view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
