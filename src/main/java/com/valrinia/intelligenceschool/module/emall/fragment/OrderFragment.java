/*
 * Lists the user's mall orders of one type in a swipe-refresh RecyclerView, ten orders per page,
 * and handles the buttons inside each row; the type comes from the "orderType" argument.
 * Pull-to-refresh, the empty layout's retry and the order-change broadcast all go through
 * onRefresh, which resets pageIndex to 1. Reaching the footer raises pageIndex and appends the
 * next page. loadOrders is the single fetch path: it reads the shared pageIndex, the spinner state
 * and the footer state to decide whether a reply replaces the list, extends it or is dropped.
 * Confirming receipt or cancelling an order sends the broadcast that this fragment's receiver
 * turns into a refresh.
 */
package com.valrinia.intelligenceschool.module.emall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.WebModuleActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.emall.OrderData;
import com.valrinia.intelligenceschool.entity.emall.OrderListResponse;
import com.valrinia.intelligenceschool.entity.emall.ProductData;
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitProductData;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.module.emall.adapter.OrderListAdapter;
import com.valrinia.intelligenceschool.module.emall.ui.EmallPayActivity;
import com.valrinia.intelligenceschool.module.emall.ui.LogisticsActivity;
import com.valrinia.intelligenceschool.module.emall.ui.OrderDetailActivity;
import com.valrinia.intelligenceschool.module.emall.ui.SubmitOrderActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.util.ProductTypeUtil;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter.LoadingFooterState;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OrderListAdapter.OnItemClickListener {
    /**
     * Server filter sent with each list request; read once from the fragment arguments in
     * initData.
     */
    private String orderType;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyLayout emptyLayout;
    private OrderListAdapter orderAdapter;
    /**
     * Backing list shared with OrderListAdapter; positions from onItemClick index straight into
     * it, so it must stay in step with the rows the adapter shows.
     */
    private ArrayList<OrderData> orders = new ArrayList<>();
    /**
     * Next page to request, starting at 1. onRefresh sets it to 1, load-more and retry raise it
     * before loadOrders, and a failed load-more lowers it back.
     */
    private int pageIndex = 1;

    /**
     * Created and registered in initData, unregistered in onDestroy; it stays null until initData
     * runs, which the check in onDestroy covers.
     */
    private OrderChangeReceiver orderChangeReceiver;

    @Override
    protected void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        emptyLayout = (EmptyLayout) findView(R.id.errorLayout);
    }

    /**
     * Wires the list, adapter and listeners, starts the first load and registers for order-change
     * broadcasts; initViews must already have bound the views.
     */
    @Override
    protected void initData() {
        orderType = getArguments().getString("orderType");
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new OrderListAdapter(getActivity(), orders);
        orderAdapter.setOnItemClickListener(this);
        // The adapter is wrapped so the loading footer driven by LoadingFooterHelper can sit below
        // the order rows.
        recyclerView.setAdapter(new WrapperAdapter(orderAdapter));
        recyclerView.addOnScrollListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(this);
        // onRefresh only posts its work, so the first load runs after the rest of this method,
        // including the receiver registration, has finished.
        onRefresh();
        //初始化空布局
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1: network error, 2: loading
                if (emptyLayout.getErrorState() == 1) {
                    emptyLayout.setErrorType(2);
                    reload();
                }
            }
        });
        orderChangeReceiver = new OrderChangeReceiver();
        // The action and permission match the ones confirmOrder and cancelOrder broadcast with,
        // and only senders holding that permission reach this receiver.
        IntentFilter filter = new IntentFilter("action_my_order_list_change");
        getActivity().registerReceiver(orderChangeReceiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    /**
     * Dispatches by the id of the clicked view. The three buy-again buttons share buyAgain, and
     * the two logistics buttons both open LogisticsActivity with the order number. Any other id,
     * such as a tap on the row itself, opens OrderDetailActivity.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.tvCancelOrder:
                deleteOrder(position);
                break;
            case R.id.tvCancelOrderBuyAgain:
                buyAgain(position);
                break;
            case R.id.tvWaitReceiptsViewLogistics:
                Intent intent = new Intent(getActivity(), LogisticsActivity.class);
                intent.putExtra("orderNo", orders.get(position).orderNo);
                startActivity(intent);
                break;
            case R.id.tvTransactionSuccessViewLogistics:
                Intent intent6 = new Intent(getActivity(), LogisticsActivity.class);
                intent6.putExtra("orderNo", orders.get(position).orderNo);
                startActivity(intent6);
                break;
            case R.id.tvFailureOrderBuyAgain:
                buyAgain(position);
                break;
            case R.id.tvConfirmReceipts:
                confirmReceipt(position);
                break;
            case R.id.tvTransactionSuccessBuyAgain:
                buyAgain(position);
                break;
            case R.id.tvPayNow:
                payNow(position); //立即付款
                break;
            case R.id.tvStartEvaluate:
                startEvaluate(position);  //开始测评
                break;
            default:
                Intent intent2 = new Intent(getActivity(), OrderDetailActivity.class);
                intent2.putExtra("orderNo", orders.get(position).orderNo);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Asks the server for this order's evaluation page and opens the returned URL in
     * WebModuleActivity with a title bar. The loading dialog is dismissed on either outcome, and a
     * failure only shows the server message.
     */
    private void startEvaluate(int position) {//开始测评

        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage("请稍后");
        loadingDialog.show();

        new EmallApi().getEvaluationState(orders.get(position).orderNo, new ApiCallback() {
            @Override
            public void onSuccess(Object t) {
                String evaluationUrl = ((StringResponse) t).data;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Intent intent = new Intent(getContext(), WebModuleActivity.class);
                intent.putExtra("webUrl", evaluationUrl);
                intent.putExtra("isShowTitle", true);
                intent.putExtra("title", "测评");
                startActivity(intent);
            }

            @Override
            public void onError(Integer failCode, String message) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast(message);
            }
        });
    }

    /**
     * Copies the order's products into a new SubmitOrderActivity. Only a single-product order is
     * checked for type: if its one product is a service, special or other sort, a toast is shown
     * and nothing opens. An order with two or more products skips that check and is resubmitted
     * whole.
     */
    private void buyAgain(int position) {
        OrderData orderData = orders.get(position);
        if (orderData.details != null && orderData.details.size() == 1) {
            ProductData productData = orderData.details.get(0);
            if (ProductTypeUtil.isServiceSort(productData.sortId) || ProductTypeUtil.isSpecialSort(productData.sortId) || ProductTypeUtil.isOtherSort(productData.sortId)) { //其余类型的
                ToastHelper.showShortToast("服务类商品不能再次购买");
                return;
            }
        }
        // Each product becomes one SubmitProductData, with seller fields from the order and item
        // fields from the product; the ordered count becomes num. Example: items counted 2 and 1
        // yield two entries with num 2 and num 1.
        ArrayList<SubmitProductData> submitProductDatas = new ArrayList<>();
        if (orderData.details != null) {
            for (ProductData productData : orderData.details) {
                SubmitProductData submitProductData = new SubmitProductData();
                submitProductData.orgId = orderData.orgId;
                submitProductData.skuId = productData.skuId;
                submitProductData.num = productData.count;
                submitProductData.orgName = orderData.orgName;
                submitProductData.price = productData.price;
                submitProductData.productId = productData.productId;
                submitProductData.productName = productData.productName;
                submitProductData.skuValues = productData.skuValues;
                submitProductData.imgUrl = productData.imgUrl;

                submitProductDatas.add(submitProductData);
            }
            // Reached only when details is non-null; with null details the method ends without
            // opening any screen.
            Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
            intent.putExtra("submitProductDatas", submitProductDatas);
            startActivity(intent);
        }
    }

    /**
     * Asks for confirmation before confirmOrder. The OrderData is taken when the dialog opens, so
     * the request targets that order even if the list refreshes while the dialog is up. The dialog
     * cannot be cancelled by back or an outside touch, and the cancel listener does nothing
     * itself.
     */
    private void confirmReceipt(int position) {
        final OrderData orderData = orders.get(position);
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(getActivity(), "你确认收货了吗",
                getString(R.string.text_confirm), getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmOrder(orderData, position);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setTitle("提示");
        final CustomDialog customDialog = builder.create();
        customDialog.setCancelable(false);
        customDialog.show();
    }

    /**
     * Sends the confirm-receipt request. The list is not edited here; on success the change
     * broadcast makes every registered OrderFragment reload from the server.
     */
    private void confirmOrder(final OrderData orderData, final int position) {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage("确认中...");
        loadingDialog.show();
        // The application context is taken before the request, so the callback can broadcast
        // without calling getActivity() later.
        final Context appContext = getActivity().getApplicationContext();
        if (UserSession.getInstance().isInitialized()) {
            new EmallApi().confirmReceipts(orderData.orderNo, new ApiCallback() {
                @Override
                public void onSuccess(Object t) {
                    CommonResponse response = (CommonResponse) t;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    appContext.sendBroadcast(new Intent("action_my_order_list_change"), "com.eleeda.define.permission.broadcast.receiver");
                    ToastHelper.showShortToast("确认成功");
                }

                @Override
                public void onError(Integer failCode, String message) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    /**
     * Same confirmation flow as confirmReceipt, leading to cancelOrder for the order captured when
     * the dialog opened.
     */
    private void deleteOrder(int position) {
        final OrderData orderData = orders.get(position);
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(getActivity(), "你确认删除该订单吗?",
                getString(R.string.text_confirm), getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(orderData, position);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setTitle("提示");
        final CustomDialog customDialog = builder.create();
        customDialog.setCancelable(false);
        customDialog.show();
    }

    /**
     * Sends the cancel request. As in confirmOrder, success only broadcasts the list change and
     * shows a toast, and the refresh is left to the receiver.
     */
    private void cancelOrder(final OrderData orderData, final int position) {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage("取消中...");
        loadingDialog.show();
        final Context appContext = getActivity().getApplicationContext();
        if (UserSession.getInstance().isInitialized()) {
            new EmallApi().cancelOrder(orderData.orderNo, new ApiCallback() {
                @Override
                public void onSuccess(Object t) {
                    CommonResponse response = (CommonResponse) t;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    appContext.sendBroadcast(new Intent("action_my_order_list_change"), "com.eleeda.define.permission.broadcast.receiver");
                    ToastHelper.showShortToast("该订单已取消");
                }

                @Override
                public void onError(Integer failCode, String message) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    /**
     * Opens EmallPayActivity with the order number and the payable amount exactly as the server
     * sent them. sortId is added only when the first product is of special sort, so the pay screen
     * gets that extra only for such orders.
     */
    private void payNow(int position) {
        OrderData orderData = orders.get(position);
        String orderNo = orderData.orderNo;
        String amountTotal = orderData.amountPayable;

        Intent intent = new Intent(getActivity(), EmallPayActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("amountPayable", amountTotal);
        if(orderData != null && orderData.details != null && orderData.details.size() > 0){
            ProductData productData = orderData.details.get(0);
            if(ProductTypeUtil.isSpecialSort(productData.sortId)){
                intent.putExtra("sortId", orderData.details.get(0).sortId);
            }
        }
        startActivity(intent);
    }

    /**
     * Paging driven by the footer. Example: with pageIndex 2 and the footer Normal, reaching the
     * footer sets it to Loading. A posted task then raises pageIndex to 3 and calls loadOrders,
     * which finds the spinner off and appends.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooterState state) {
            // No load-more starts while a page is loading or a refresh runs, because loadOrders
            // captures isRefreshing() and would treat a request sent during a refresh as a
            // replacing load.
            if (state == LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }
            if (state == LoadingFooterState.TheEnd) {
                return;
            } else {
                // Without a network the footer goes straight to its error state with
                // retryClickListener, and pageIndex is left as it was.
                if (!NetworkUtils.isNetworkConnected()) {
                    LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState.NetWorkError,
                            retryClickListener);
                    return;
                }
                LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState
                        .Loading);
                // The increment and the request run on the next pass of this thread's message
                // queue, and only when the footer really switched to Loading.
                if (LoadingFooterHelper.getState(recyclerView) == LoadingFooterState.Loading) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            pageIndex++;
                            loadOrders();
                        }
                    });
                }
            }
        }
    };

    /**
     * Shared entry for pull-to-refresh, the first load, the empty-layout retry and the broadcast
     * receiver.
     */
    @Override
    public void onRefresh() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The spinner must be on before loadOrders, which reads isRefreshing() to decide
                // that the reply replaces the list. The old orders stay until that reply arrives,
                // so the notify here only redraws the current rows.
                refreshLayout.setRefreshing(true);
                pageIndex = 1;
                orderAdapter.notifyDataSetChanged();
                loadOrders();
            }
        });
    }

    /**
     * Requests page pageIndex of ten orders of orderType; nothing is sent when the session is not
     * initialized.
     */
    private void loadOrders() {
        if (UserSession.getInstance().isInitialized()) {
            // Page and mode are captured when the request is sent, so each reply can be checked
            // against the state at its arrival. Example: a load-more sends page 3, then a refresh
            // resets pageIndex to 1. The page-3 reply finds 3 != 1 and is dropped, and the footer
            // goes back to Normal. A refresh reply is never dropped this way.
            final int requestPage = pageIndex;
            final boolean isRefresh = refreshLayout.isRefreshing();
            new EmallApi().getOrderList(pageIndex + "", "10", orderType, new ApiCallback() {
                @Override
                public void onSuccess(Object t) {
                    List<OrderData> orderDatas = ((OrderListResponse) t).data;
                    // A page requested before the latest refresh is dropped.
                    if (!isRefresh && requestPage != pageIndex) {
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState.Normal);
                        return;
                    }
                    if (isRefresh) {
                        // The list is cleared first. With no orders returned, the empty layout
                        // shows the no-data state.
                        orders.clear();
                        if (orderDatas != null && orderDatas.size() > 0) {
                            orders.addAll(orderDatas);
                            // A refresh that returns orders reopens paging if the footer had
                            // reached its end.
                            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooterState.TheEnd) {
                                LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState.Normal);
                            }
                            // 4: hide the empty layout
                            emptyLayout.setErrorType(4);
                        } else {
                            // 3: no data
                            emptyLayout.setErrorType(3);
                        }

                        orderAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    } else {
                        // Append path. A full page of ten sets the footer back to Normal. A short
                        // page, for example seven orders, sets it to TheEnd, so further scrolling
                        // requests nothing more.
                        orders.addAll(orderDatas);
                        orderAdapter.setData(orders);
                        if (LoadingFooterHelper.getState(recyclerView) == LoadingFooterState.Loading && orderDatas.size() == 10) {
                            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState.Normal);
                        } else if (LoadingFooterHelper.getState(recyclerView) == LoadingFooterState.Loading && orderDatas
                                .size() < 10) {
                            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState.TheEnd);
                        }
                    }
                }

                @Override
                public void onError(Integer failCode, String message) {
                    // Same stale-reply check as in onSuccess, so a late failure cannot undo
                    // pageIndex after a refresh.
                    if (!isRefresh && requestPage != pageIndex) {
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState.Normal);
                        return;
                    }
                    // The error layout replaces the list only when a refresh fails with nothing
                    // loaded. A failed load-more restores the page number and shows the retry footer.
                    if (refreshLayout.isRefreshing() && orders.size() == 0) {
                        // 1: network error
                        emptyLayout.setErrorType(1);
                    } else if (!isRefresh && LoadingFooterHelper.getState(recyclerView) == LoadingFooterState.Loading) {
                        // Undoes the increment made before this request. Example: pageIndex went
                        // from 2 to 3 and page 3 failed, so it returns to 2, and a click on the
                        // retry footer raises it to 3 again.
                        pageIndex--;
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState.NetWorkError, retryClickListener);
                    }
                    // The spinner is stopped and the message shown whichever branch ran.
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    /**
     * Footer retry. With no network the footer shows Loading for one second and then returns to
     * the error state with this same listener. Otherwise it raises pageIndex and loads the next
     * page.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooterState.NetWorkError, retryClickListener);
                    }
                }, 1000);
            } else {
                pageIndex++;
                loadOrders();
            }
        }
    };

    //网络错误时重试 点击空白adapterView,列表也要重试
    protected void reload() {
        onRefresh();
    }

    /**
     * Unregisters from the activity used for registration; the null check covers a destroy before
     * initData created the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orderChangeReceiver != null) {
            getActivity().unregisterReceiver(orderChangeReceiver);
        }
    }

    /**
     * Any broadcast of the order-change action reloads the list from page 1.
     */
    class OrderChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emall_order_fragment;
    }
}
