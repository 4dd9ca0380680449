/*
 * Renders each order as a card showing the shop name, a status label, the action panel chosen by
 * the status code, an evaluate button for some statuses, the item count, the payable amount and a
 * nested product list. onBindViewHolder reads the order at the bound position from the list held
 * by reference. setData swaps that list out and redraws every row. Every clickable view in a card,
 * and the card itself, reports to one OnItemClickListener with the clicked view and the row's
 * adapter position, so the listener tells the actions apart by the view it receives.
 */
package com.valrinia.intelligenceschool.module.emall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.emall.OrderData;
import com.valrinia.intelligenceschool.util.ProductTypeUtil;
import com.valrinia.intelligenceschool.widget.emall.OrderItemProductListLayout;

import java.util.ArrayList;

/**
 * 订单列表
 */

public class OrderListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, and read directly by getItemCount and onBindViewHolder, so it
     * must be non-null; changes the caller makes to it need a notify call before they show.
     */
    private ArrayList<OrderData> orders;

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    /**
     * The inflater is created once from the given context and reused by every onCreateViewHolder
     * call.
     */
    public OrderListAdapter(Context context, ArrayList<OrderData> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        orders = list;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row is rebound
     * against the new list.
     */
    public void setData(ArrayList<OrderData> result) {
        orders = result;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself; one layout
        // serves every row and viewType is not consulted.
        View view = inflater.inflate(R.layout.emall_orders_recycler_list_item, parent, false);
        OrderViewHolder holder = new OrderViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder orderHolder = (OrderViewHolder) holder;
        OrderData data = orders.get(position);
        // Holders are recycled, so the divider and the evaluate button are put back to their
        // defaults on every bind; the status branches below only ever turn the evaluate button on,
        // never off.
        orderHolder.line.setVisibility(View.VISIBLE);
        orderHolder.startEvaluate.setVisibility(View.GONE);

        // 设置店铺名
        orderHolder.shopName.setText(data.orgName);

        // 设置订单状态和显示的操作
        if ("11".equals(data.orderStatus)) {
            // 已取消
            orderHolder.ordersStatus.setText("订单已取消");

            // Each of these branches sets all five operate panels, showing at most one and hiding
            // the others.
            orderHolder.waitPayOperate.setVisibility(View.GONE);
            orderHolder.cancelOrderOperate.setVisibility(View.VISIBLE);
            orderHolder.failureOrderOperate.setVisibility(View.GONE);
            orderHolder.waitReceiptsOperate.setVisibility(View.GONE);
            orderHolder.transactionSuccessOperate.setVisibility(View.GONE);
        } else if ("12".equals(data.orderStatus)) {
            // 已失效
            orderHolder.ordersStatus.setText("订单已失效");

            orderHolder.waitPayOperate.setVisibility(View.GONE);
            orderHolder.cancelOrderOperate.setVisibility(View.GONE);
            orderHolder.failureOrderOperate.setVisibility(View.VISIBLE);
            orderHolder.waitReceiptsOperate.setVisibility(View.GONE);
            orderHolder.transactionSuccessOperate.setVisibility(View.GONE);
        } else if ("10".equals(data.orderStatus)) {
            // 待付款
            orderHolder.ordersStatus.setText("等待付款");

            orderHolder.waitPayOperate.setVisibility(View.VISIBLE);
            orderHolder.cancelOrderOperate.setVisibility(View.GONE);
            orderHolder.failureOrderOperate.setVisibility(View.GONE);
            orderHolder.waitReceiptsOperate.setVisibility(View.GONE);
            orderHolder.transactionSuccessOperate.setVisibility(View.GONE);
        } else if ("30".equals(data.orderStatus)) {
            // 待收货
            orderHolder.ordersStatus.setText("等待收货");

            orderHolder.waitPayOperate.setVisibility(View.GONE);
            orderHolder.cancelOrderOperate.setVisibility(View.GONE);
            orderHolder.failureOrderOperate.setVisibility(View.GONE);
            orderHolder.waitReceiptsOperate.setVisibility(View.VISIBLE);
            orderHolder.transactionSuccessOperate.setVisibility(View.GONE);

            // Only the first detail's sortId decides whether the whole order can be evaluated, and
            // a null or empty detail list never shows the button; for example, a status-30 order
            // whose first item's sortId passes ProductTypeUtil.isEvaluable shows both the receipts
            // panel and the evaluate button.
            if (data.details != null && data.details.size() > 0) {
                // 可评价类型商品
                if (ProductTypeUtil.isEvaluable(data.details.get(0).sortId)) {
                    orderHolder.startEvaluate.setVisibility(View.VISIBLE);
                }
            }
        } else if ("40".equals(data.orderStatus)) {
            // 待评价
            orderHolder.ordersStatus.setText("等待评价");

            // Status 40 hides all five panels, leaving the evaluate button as the card's only
            // possible action.
            orderHolder.waitPayOperate.setVisibility(View.GONE);
            orderHolder.cancelOrderOperate.setVisibility(View.GONE);
            orderHolder.failureOrderOperate.setVisibility(View.GONE);
            orderHolder.waitReceiptsOperate.setVisibility(View.GONE);
            orderHolder.transactionSuccessOperate.setVisibility(View.GONE);

            if (data.details != null && data.details.size() > 0) {
                // 可评价类型商品
                if (ProductTypeUtil.isEvaluable(data.details.get(0).sortId)) {
                    orderHolder.startEvaluate.setVisibility(View.VISIBLE);
                }
            }
        } else if ("50".equals(data.orderStatus)) {
            // 交易成功
            orderHolder.ordersStatus.setText("交易已完成");

            orderHolder.waitPayOperate.setVisibility(View.GONE);
            orderHolder.cancelOrderOperate.setVisibility(View.GONE);
            orderHolder.failureOrderOperate.setVisibility(View.GONE);
            orderHolder.waitReceiptsOperate.setVisibility(View.GONE);
            orderHolder.transactionSuccessOperate.setVisibility(View.VISIBLE);

            // Same first-item check as for statuses 30 and 40.
            if (data.details != null && data.details.size() > 0) {
                // 可评价类型商品
                if (ProductTypeUtil.isEvaluable(data.details.get(0).sortId)) {
                    orderHolder.startEvaluate.setVisibility(View.VISIBLE);
                }
            }
        } else if ("51".equals(data.orderStatus)) {
            // 退款中
            orderHolder.ordersStatus.setText("退款中");

            // Statuses 51 and 60 reuse the completed-order panel, but unlike 50 they never show
            // the evaluate button.
            orderHolder.waitPayOperate.setVisibility(View.GONE);
            orderHolder.cancelOrderOperate.setVisibility(View.GONE);
            orderHolder.failureOrderOperate.setVisibility(View.GONE);
            orderHolder.waitReceiptsOperate.setVisibility(View.GONE);
            orderHolder.transactionSuccessOperate.setVisibility(View.VISIBLE);
        } else if ("60".equals(data.orderStatus)) {
            // 退款成功
            orderHolder.ordersStatus.setText("退款成功");

            orderHolder.waitPayOperate.setVisibility(View.GONE);
            orderHolder.cancelOrderOperate.setVisibility(View.GONE);
            orderHolder.failureOrderOperate.setVisibility(View.GONE);
            orderHolder.waitReceiptsOperate.setVisibility(View.GONE);
            orderHolder.transactionSuccessOperate.setVisibility(View.VISIBLE);
        }

        // 设置商品数量和商品总价
        orderHolder.productCount.setText("共" + (data.details != null ? data.details.size() : 0) + "件商品");
        // amountPayable is concatenated as it stands after the currency sign and a space, so it
        // appears exactly as its string conversion, with no rounding or padding.
        orderHolder.totalPrice.setText("\u00a5 " + data.amountPayable);

        // 设置商品列表数据
        if (data.details != null)
            orderHolder.productList.setData(data.details);
    }

    @Override
    public int getItemCount() {
        // Throws if the list is null; an empty list simply renders no cards.
        return orders.size();
    }

    /**
     * A single listener serves every card. Setting a new one replaces the old, and null turns
     * clicks into no-ops through the check in onClick.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner, non-static class so onClick reads the adapter's listener field at click time rather
     * than at bind time.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView shopName, ordersStatus, productCount, totalPrice;
        public TextView payNow, cancelOrder, cancelOrderBuyAgain, failureOrderBuyAgain, confirmReceipts, waitReceiptsViewLogistics, transactionSuccessViewLogistics, transactionSuccessBuyAgain;
        public OrderItemProductListLayout productList;
        /**
         * The five action panels that onBindViewHolder switches by orderStatus; at most one is
         * visible at a time, and status 40 shows none.
         */
        public RelativeLayout waitPayOperate, cancelOrderOperate, failureOrderOperate, waitReceiptsOperate, transactionSuccessOperate;
        public View line;
        public TextView startEvaluate;

        /**
         * Looks every view up once so binding never calls findViewById; the casts assume the row
         * layout's ids refer to these widget types.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);

            shopName = (TextView) itemView.findViewById(R.id.tvShopName);
            ordersStatus = (TextView) itemView.findViewById(R.id.tvOrdersStatus);
            productList = (OrderItemProductListLayout) itemView.findViewById(R.id.orderItemProductListLayout);
            productCount = (TextView) itemView.findViewById(R.id.tvProductCount);
            totalPrice = (TextView) itemView.findViewById(R.id.tvTotalPrice);

            waitPayOperate = (RelativeLayout) itemView.findViewById(R.id.rlWaitPayOperate);
            payNow = (TextView) itemView.findViewById(R.id.tvPayNow);
            cancelOrder = (TextView) itemView.findViewById(R.id.tvCancelOrder);

            cancelOrderOperate = (RelativeLayout) itemView.findViewById(R.id.rlCancelOrderOperate);
            cancelOrderBuyAgain = (TextView) itemView.findViewById(R.id.tvCancelOrderBuyAgain);

            failureOrderOperate = (RelativeLayout) itemView.findViewById(R.id.rlFailureOrderOperate);
            failureOrderBuyAgain = (TextView) itemView.findViewById(R.id.tvFailureOrderBuyAgain);

            waitReceiptsOperate = (RelativeLayout) itemView.findViewById(R.id.rlWaitReceiptsOperate);
            confirmReceipts = (TextView) itemView.findViewById(R.id.tvConfirmReceipts);
            waitReceiptsViewLogistics = (TextView) itemView.findViewById(R.id.tvWaitReceiptsViewLogistics);

            transactionSuccessOperate = (RelativeLayout) itemView.findViewById(R.id.rlTransactionSuccessOperate);
            transactionSuccessViewLogistics = (TextView) itemView.findViewById(R.id.tvTransactionSuccessViewLogistics);
            transactionSuccessBuyAgain = (TextView) itemView.findViewById(R.id.tvTransactionSuccessBuyAgain);

            line = itemView.findViewById(R.id.viewLine);
            startEvaluate = (TextView) itemView.findViewById(R.id.tvStartEvaluate);

            // The card and all nine action buttons share this holder as their click listener; the
            // view passed on lets the listener tell which one was tapped.
            itemView.setOnClickListener(this);
            payNow.setOnClickListener(this);
            cancelOrder.setOnClickListener(this);
            confirmReceipts.setOnClickListener(this);
            waitReceiptsViewLogistics.setOnClickListener(this);
            transactionSuccessViewLogistics.setOnClickListener(this);
            cancelOrderBuyAgain.setOnClickListener(this);
            failureOrderBuyAgain.setOnClickListener(this);
            transactionSuccessBuyAgain.setOnClickListener(this);
            startEvaluate.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before a pending data change is laid out, so listeners should check it
            // before indexing the order list.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Receives the clicked view, either the whole card or one of its action buttons, together with
     * the card's adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
