/*
 * Runs one WeChat payment for an order. initData reads the order extras, and initView shows them
 * and registers a receiver for the payment-result broadcast. Tapping pay asks EmallApi for the
 * payment parameters and hands them to WeChat through the SDK. When the result broadcast arrives,
 * the receiver starts a server query. Only that query's success callback opens
 * OrderCompleteActivity and closes this screen; the receiver stays registered from initView until
 * onDestroy.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseEmallBackActivity;
import com.valrinia.intelligenceschool.entity.PayData;
import com.valrinia.intelligenceschool.entity.PayResponse;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

/**
 * 订单支付界面：向服务器获取微信支付参数并调起微信，收到微信支付回调后向服务器确认支付结果，
 * 已支付才进入订单完成界面
 */
public class EmallPayActivity extends BaseEmallBackActivity implements View.OnClickListener {

    /**
     * 微信支付
     */
    private static final String PAY_TYPE_WECHAT = "WX";

    private TextView amountText;
    private TextView orderNoText;
    private TextView payText;

    /**
     * Order number from the launching intent; it is used by the pay request, the result query and
     * the completion screen.
     */
    private String orderNo;
    private String amountPayable;
    /**
     * 服务类商品的分类，传给订单完成界面
     */
    private String sortId;

    /**
     * Null until initView registers it; onDestroy unregisters it only when it is set.
     */
    private WechatPayReceiver payReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emall_pay;
    }

    @Override
    protected void initData() {
        // BaseEmallBackActivity calls initData before initView, so only the extras are read here.
        orderNo = getIntent().getStringExtra("orderNo");
        amountPayable = getIntent().getStringExtra("amountPayable");
        sortId = getIntent().getStringExtra("sortId");
    }

    @Override
    protected void initView() {
        amountText = findView(R.id.tvPayAmount);
        orderNoText = findView(R.id.tvPayOrderNo);
        payText = findView(R.id.tvPay);

        tvTitle.setText("支付订单");
        amountText.setText("¥ " + amountPayable);
        orderNoText.setText("订单号：" + orderNo);
        payText.setOnClickListener(this);
        errorLayout.setErrorType(4);

        // WXPayEntryActivity sends this after WeChat reports the payment.
        payReceiver = new WechatPayReceiver();
        // Passing a permission here limits delivery of this action to broadcasters that hold that
        // permission.
        registerReceiver(payReceiver, new IntentFilter("action_wechat_pay_result"),
                "com.eleeda.define.permission.broadcast.receiver", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvPay) {
            requestPay();
        }
    }

    /**
     * 获取支付参数
     */
    private void requestPay() {
        // Without an initialized session nothing is requested and no dialog appears, so the tap
        // has no visible effect.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        // Both callbacks dismiss this dialog; the isShowing check skips dismiss once the dialog is
        // no longer showing.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("请稍后");
        loadingDialog.show();
        new EmallApi().payOrder(orderNo, PAY_TYPE_WECHAT, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The cast assumes payOrder delivers a PayResponse; a response without data stops
                // here with a toast, and WeChat is not launched.
                PayData payData = ((PayResponse) result).data;
                if (payData == null) {
                    ToastHelper.showShortToast("获取支付信息失败");
                    return;
                }
                startWechatPay(payData);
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
     * 调起微信支付；结果由WXPayEntryActivity广播回来
     */
    private void startWechatPay(PayData payData) {
        // The API object is created and registered with the app id from this very response, so
        // each payment uses the id the server returned for it.
        IWXAPI api = WXAPIFactory.createWXAPI(this, payData.appid);
        api.registerApp(payData.appid);
        PayReq request = new PayReq();
        // Each PayReq field is copied unchanged from the server's PayData.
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

    /**
     * 向服务器查询支付结果，已支付则进入订单完成界面
     */
    private void queryPayResult() {
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在确认支付结果");
        loadingDialog.show();
        // Any success callback opens the completion screen, whatever its payload; an error only
        // shows a toast and leaves this screen open so the user can tap pay again.
        new EmallApi().queryPayResult(orderNo, PAY_TYPE_WECHAT, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Intent intent = new Intent(EmallPayActivity.this, OrderCompleteActivity.class);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("sortId", sortId);
                startActivity(intent);
                // Finishing removes the pay screen, so going back from the completion screen does
                // not return here.
                finish();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers destruction before initView registered the receiver, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
    }

    /**
     * 微信支付回调广播，支付结果以服务器为准
     */
    class WechatPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast of the action starts a query, whatever its extras say, so a
            // cancelled or failed payment also reaches the server check.
            queryPayResult();
        }
    }
}
