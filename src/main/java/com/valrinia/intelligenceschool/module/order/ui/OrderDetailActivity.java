/*
 * Loads one order by the number passed in the starting intent, fills the header and one row per
 * commodity, and shows the pay button only while the order is unpaid. Tapping pay fetches signed
 * parameters from the server and hands them to the WeChat app. The payment result is not read from
 * that app; it is asked of the server when the pay-result broadcast arrives. A confirmed payment
 * broadcasts the order number to the order list and reloads this screen. The last loaded order is
 * kept, so later load failures only toast and do not replace the screen with the error layout.
 */
package com.valrinia.intelligenceschool.module.order.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.OrderData;
import com.valrinia.intelligenceschool.entity.OrderDetailResponse;
import com.valrinia.intelligenceschool.entity.PayData;
import com.valrinia.intelligenceschool.entity.PayResponse;
import com.valrinia.intelligenceschool.module.order.request.OrderApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

/**
 * 班级订单详情：显示订单与商品明细，待付款的订单可用微信支付。支付结果以服务器查询为准，
 * 已支付后通知订单列表更新
 */
public class OrderDetailActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * 微信支付
     */
    private static final String PAY_TYPE_WECHAT = "WX";

    private SwipeRefreshLayout refreshLayout;
    private ImageView imageView;
    private TextView orderNoText;
    private TextView orderStatusText;
    private TextView businessNameText;
    private TextView descriptionText;
    private LinearLayout commoditiesLayout;
    private TextView amountPayableText;
    private TextView payText;

    /**
     * Read once from the intent in initData and sent with every load, pay and pay-result request.
     */
    private String orderNo;
    /**
     * The last order shown. It stays null until a load succeeds with data, and once it is
     * non-null, load errors become a toast instead of the error layout.
     */
    private OrderData orderData;
    /**
     * Kept so onDestroy can unregister it. It is null if initData never ran.
     */
    private WechatPayReceiver payReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_order_detail;
    }

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        imageView = findView(R.id.ivImage);
        orderNoText = findView(R.id.tvOrderNo);
        orderStatusText = findView(R.id.tvOrderStatus);
        businessNameText = findView(R.id.tvBusinessName);
        descriptionText = findView(R.id.tvDescription);
        commoditiesLayout = findView(R.id.llCommodities);
        amountPayableText = findView(R.id.tvAmountPayable);
        payText = findView(R.id.tvPay);
    }

    @Override
    protected void initData() {
        tvCenter.setText("订单详情");
        orderNo = getIntent().getStringExtra("orderNo");
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        refreshLayout.setOnRefreshListener(this);
        payText.setOnClickListener(this);

        // WXPayEntryActivity sends this after WeChat reports the payment.
        payReceiver = new WechatPayReceiver();
        // Only broadcasts from senders that hold the named permission are delivered to this
        // receiver.
        registerReceiver(payReceiver, new IntentFilter("action_wechat_pay_result"),
                "com.eleeda.define.permission.broadcast.receiver", null);

        // The first load starts right away, with the spinner shown.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Posting defers the spinner and the request to a later turn of the main loop, so they do
        // not run inside the current call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadOrderDetail();
            }
        });
    }

    @Override
    protected void onRequestServerFailed() {
        // Reloads the order whenever the base class invokes this hook.
        onRefresh();
    }

    /**
     * Fetches the order. A success with data replaces orderData and rebinds the views; a success
     * without data keeps the order already on screen.
     */
    private void loadOrderDetail() {
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        new OrderApi().queryOrderDetail(orderNo, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                refreshLayout.setRefreshing(false);
                OrderData data = ((OrderDetailResponse) result).data;
                if (data != null) {
                    orderData = data;
                    bindOrder(data);
                }
                // Set on every success, even when data is null.
                errorLayout.setErrorType(4);
            }

            @Override
            public void onError(Integer code, String message) {
                refreshLayout.setRefreshing(false);
                // With nothing shown yet, a failure gets the full error layout; with an order
                // already on screen, it only toasts the server's message.
                if (orderData == null) {
                    errorLayout.setErrorType(1);
                } else {
                    ToastHelper.showShortToast(message);
                }
            }
        });
    }

    private void bindOrder(OrderData data) {
        // Glide shows the placeholder while the image loads and the error drawable if it cannot be
        // loaded.
        Glide.with(this).load(data.imgUrl).placeholder(R.drawable.default_image_homework).error(R.drawable.default_error_image_homework).into(imageView);
        orderNoText.setText("订单号:" + data.orderNo);
        descriptionText.setText(data.description);
        businessNameText.setText(data.businessName);
        // The amount is concatenated as the server sends it, after a yen sign and a space; for
        // example, 12.50 becomes "¥ 12.50".
        amountPayableText.setText("¥ " + data.amountPayable);

        // The same status texts as the order list.
        payText.setVisibility(View.GONE);
        // Only status "0" brings the button back. Status "0" sets red text and "1" sets black; "2"
        // to "4" change only the text and keep the colour the view already has. An unknown status
        // leaves both the old text and the old colour.
        if ("0".equals(data.orderStatus)) {
            orderStatusText.setText("待付款");
            orderStatusText.setTextColor(ContextCompat.getColor(this, R.color.text_red));
            payText.setVisibility(View.VISIBLE);
        } else if ("1".equals(data.orderStatus)) {
            orderStatusText.setText("已付款");
            orderStatusText.setTextColor(ContextCompat.getColor(this, R.color.text_black));
        } else if ("2".equals(data.orderStatus)) {
            orderStatusText.setText("已消费");
        } else if ("3".equals(data.orderStatus)) {
            orderStatusText.setText("已取消");
        } else if ("4".equals(data.orderStatus)) {
            orderStatusText.setText("已退款");
        }

        // Cleared first so that a refresh replaces the commodity rows instead of appending a
        // second set.
        commoditiesLayout.removeAllViews();
        if (data.details != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (OrderData.Commodity commodity : data.details) {
                // Inflating with the parent but with attachToRoot false gives the row the
                // container's layout params, and addView below attaches it once.
                View item = inflater.inflate(R.layout.class_order_commodity_item, commoditiesLayout, false);
                ((TextView) item.findViewById(R.id.tvCommodityName)).setText(commodity.commodityName);
                ((TextView) item.findViewById(R.id.tvCommodityRemark)).setText(commodity.commodityRemark);
                ((TextView) item.findViewById(R.id.tvSalePrice)).setText("¥ " + commodity.salePrice);
                ((TextView) item.findViewById(R.id.tvSaleNum)).setText("x" + commodity.saleNum);
                commoditiesLayout.addView(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The id check keeps any other click that reaches this listener from starting a payment.
        if (v.getId() == R.id.tvPay) {
            requestPay();
        }
    }

    /**
     * 获取支付参数并调起微信支付
     */
    private void requestPay() {
        // Without an initialized session the tap is ignored and no dialog appears.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("请稍后");
        loadingDialog.show();
        new OrderApi().payOrder(orderNo, PAY_TYPE_WECHAT, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Both callbacks check isShowing before dismissing, so a dialog that is no longer
                // showing is left alone.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                PayData payData = ((PayResponse) result).data;
                if (payData == null) {
                    ToastHelper.showShortToast("获取支付信息失败");
                    return;
                }
                // The app id comes from the server response and is registered with WeChat before
                // the request is sent.
                IWXAPI api = WXAPIFactory.createWXAPI(OrderDetailActivity.this, payData.appid);
                api.registerApp(payData.appid);
                // Each field is copied unchanged from the server's pay data, so WeChat receives
                // exactly the values the server issued and signed.
                PayReq request = new PayReq();
                request.appId = payData.appid;
                request.partnerId = payData.partnerid;
                request.prepayId = payData.prepayid;
                request.packageValue = payData.packageValue;
                request.nonceStr = payData.noncestr;
                request.timeStamp = payData.timestamp;
                request.sign = payData.sign;
                // sendReq is false when WeChat is missing or too old to pay.
                if (!api.sendReq(request)) {
                    ToastHelper.showShortToast("无法打开微信支付，请确认已安装微信");
                }
            }

            @Override
            public void onError(Integer code, String message) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast(message);
            }
        });
    }

    /**
     * 向服务器查询支付结果，已支付则通知订单列表并刷新详情
     */
    private void queryPayResult() {
        // Skipped without an initialized session, so a pay broadcast then has no effect.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        new OrderApi().queryPayResult(orderNo, PAY_TYPE_WECHAT, new ApiCallback() {
            // Any success callback counts as paid. The order list is told which order changed, and
            // this screen reloads to show the new status and hide the pay button.
            @Override
            public void onSuccess(Object result) {
                ToastHelper.showShortToast("支付成功");
                Intent intent = new Intent("action_order_list_update");
                intent.putExtra("orderNo", orderNo);
                sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                onRefresh();
            }

            @Override
            public void onError(Integer code, String message) {
                // A failed query only toasts, and the order stays as shown until the next refresh.
                ToastHelper.showShortToast(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initData did not run; unregistering a receiver that was never registered
        // throws, so the check matters.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
    }

    /**
     * 微信支付回调广播
     */
    class WechatPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast triggers a server query; the intent's extras are not read.
            queryPayResult();
        }
    }
}
