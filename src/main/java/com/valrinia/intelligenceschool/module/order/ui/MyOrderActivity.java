/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more. onRefresh
 * resets the shared page counter to 1, and loadOrders fetches ten orders per page through
 * OrderApi; the scroll listener raises the counter and loads the next page when the footer allows
 * it. A response replaces the list during a refresh or appends to it otherwise, and it drives the
 * footer and error layout states. Tapping a row opens OrderDetailActivity, and a registered
 * broadcast receiver sets one order's status to "1" in place.
 */
package com.valrinia.intelligenceschool.module.order.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.OrderData;
import com.valrinia.intelligenceschool.entity.OrderListResponse;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.order.adapter.OrderAdapter;
import com.valrinia.intelligenceschool.module.order.request.OrderApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, OrderAdapter.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * Page number of the latest request, counted from 1; a refresh resets it, a load-more raises
     * it, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * This same list instance is given to the adapter, so changes made here show only after a
     * notify call.
     */
    private List<OrderData> orders = new ArrayList<>();

    private OnLoadMoreListener scrollListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView view, LoadingFooter.LoadingFooterState loadingFooterState) {
            // No load-more starts while a page is already loading or a refresh is running.
            if (loadingFooterState == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }

            // TheEnd is set once a page comes back with fewer than ten orders, so no further pages
            // are requested.
            if (loadingFooterState == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            // When offline, the footer shows the network error state and the page counter is left
            // unchanged.
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setState(MyOrderActivity.this, view, LoadingFooter.LoadingFooterState.NetWorkError);
            } else {
                LoadingFooterHelper.setState(MyOrderActivity.this, view, LoadingFooter.LoadingFooterState.Loading);
                // The page is advanced only if the footer really switched to Loading; the
                // increment and the load run in a posted runnable, after the current scroll
                // callback has returned.
                if (LoadingFooterHelper.getState(view) == LoadingFooter.LoadingFooterState.Loading) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadOrders();
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.my_order);

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        adapter = new OrderAdapter(this, orders);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(new WrapperAdapter(adapter));

        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout.setOnRefreshListener(this);

        // The first page is loaded at once, through the same path as a pull-to-refresh.
        onRefresh();

        orderUpdateReceiver = new OrderUpdateReceiver();
        IntentFilter filter = new IntentFilter("action_order_list_update");
        // Because a permission string is given, this receiver gets the update action only from
        // senders that hold that permission.
        registerReceiver(orderUpdateReceiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The clicked row's order number is passed on under the "orderNo" extra.
        intent.putExtra("orderNo", orders.get(position).orderNo);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The reset runs in a posted runnable, on a later turn of this thread's message queue
        // rather than inside the caller; this includes the first call from initData.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The refreshing flag marks this load as a refresh: the success path of loadOrders
                // checks it to choose between replacing and appending.
                refreshLayout.setRefreshing(true);
                page = 1;
                adapter.notifyDataSetChanged();
                loadOrders();
            }
        });
    }

    private void loadOrders() {
        // Without an initialised session, no request is made: the user is sent to LoginActivity
        // and this screen closes.
        if (UserSession.getInstance().isInitialized()) {
            // The page is captured for each request, so a reply that arrives after page has moved
            // on, through a refresh or another load-more, can be told apart and dropped.
            final int requestPage = page;
            new OrderApi().queryOrderList("10", page + "", new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Example: a load-more sends page 3, then a refresh sets page to 1; the page-3
                    // reply finds 3 != 1, resets the footer to Normal and is ignored.
                    if (requestPage != page) {
                        LoadingFooterHelper.setState(MyOrderActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    OrderListResponse response = (OrderListResponse) o;
                    if (response.data != null) {
                        List<OrderData> data = response.data;
                        if (refreshLayout.isRefreshing()) {
                            // An empty first page leaves the rows already shown in place and sets
                            // error type 3 instead of 4.
                            if (data != null && data.size() > 0) {
                                orders.clear();
                                orders.addAll(data);
                                // A refresh that finds orders again lifts an earlier TheEnd, so
                                // scrolling can load more pages.
                                if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                    LoadingFooterHelper.setState(MyOrderActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                }
                                errorLayout.setErrorType(4);
                            } else {
                                errorLayout.setErrorType(3);
                            }
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        } else {
                            // A load-more appends its rows. A full page of ten means more may
                            // exist, so the footer goes back to Normal; fewer than ten sets
                            // TheEnd, for example page 2 returning 6 orders ends paging. Both
                            // checks require the footer to still be in Loading.
                            orders.addAll(data);
                            adapter.setOrders(orders);
                            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && data.size() == 10) {
                                LoadingFooterHelper.setState(MyOrderActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            } else if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && data.size() < 10) {
                                LoadingFooterHelper.setState(MyOrderActivity.this, recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                            }
                        }
                    }
                }

                @Override
                public void onError(Integer errorCode, String errorMsg) {
                    if (requestPage != page) {
                        LoadingFooterHelper.setState(MyOrderActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    // Error type 1 is set only when a refresh fails while no orders are shown yet;
                    // otherwise the existing rows stay visible.
                    if (refreshLayout.isRefreshing() && orders.size() == 0) {
                        errorLayout.setErrorType(1);
                    }
                    // A failed load-more gives back its page so a later scroll can request it again.
                    if (!refreshLayout.isRefreshing() && LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                        page--;
                        LoadingFooterHelper.setState(MyOrderActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    }
                    refreshLayout.setRefreshing(false);
                    // The generic network toast is skipped when the error layout is already in
                    // state 1, while the server's own message is toasted in every case.
                    if (errorLayout.getErrorState() != 1) {
                        ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    }
                    ToastHelper.showShortToast(errorMsg);
                }

            });
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onRequestServerFailed() {
        onRefresh();
    }

    private OrderUpdateReceiver orderUpdateReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if initData got as far as registering it, since
        // unregistering a receiver that was never registered throws.
        if (orderUpdateReceiver != null) {
            unregisterReceiver(orderUpdateReceiver);
        }
    }

    class OrderUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets the first order whose number matches the extra to status "1" and redraws only
            // that row; orders not loaded yet are unaffected, and a null extra matches nothing.
            String orderNo = intent.getStringExtra("orderNo");
            for (int i=0; i<orders.size(); i++) {
                if (orders.get(i).orderNo.equals(orderNo)) {
                    orders.get(i).orderStatus = "1";
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

}
