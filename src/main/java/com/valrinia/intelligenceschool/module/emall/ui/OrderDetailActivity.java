/*
 * Shows one mall order, fetched by the order number passed in the starting Intent, and offers the
 * actions that fit its status. Each refresh starts from initData or after a cancel or receipt
 * confirmation: it turns on the spinner, calls EmallApi.getOrderDetail and stores the reply in
 * orderData, and then bindOrderDetail fills the status, receiver, shop, product, service, price
 * and order-info views. bindStatus decides which, if any, of five action bars is visible, and
 * onClick routes their buttons to dialogs, further EmallApi calls or other activities. orderData
 * is the state those handlers share, so they act on the most recently loaded order.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.WebModuleActivity;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.emall.OrderDetailData;
import com.valrinia.intelligenceschool.entity.emall.OrderDetailResponse;
import com.valrinia.intelligenceschool.entity.emall.ProductData;
import com.valrinia.intelligenceschool.entity.emall.ReceiptsData;
import com.valrinia.intelligenceschool.entity.emall.ServiceData;
import com.valrinia.intelligenceschool.entity.emall.ShopCartBean;
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitProductData;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.ProductTypeUtil;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.emall.OrderItemProductListLayout;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 订单详情
 *
 */
public class OrderDetailActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    /**
     * Pull-to-refresh container; onRefresh turns its spinner on, and both callbacks of
     * loadOrderDetail turn it off again.
     */
    private SwipeRefreshLayout refreshLayout;
    //订单状态
    public ImageView statusIcon;
    public TextView statusText;
    public TextView waitPayCloseLabel;
    //收货人信息
    private View receiptsGrayContent;
    public LinearLayout receiptsInfoLayout;
    public ImageView locationIcon;
    public TextView receiptsNameText;
    public TextView receiptsPhoneText;
    public TextView receiptsAddressText;
    //店铺和商品信息
    private TextView shopNameText;
    private OrderItemProductListLayout productListLayout;
    private TextView subTotalPriceText;
    //价格信息
    private TextView evaluateText;//评价
    public TextView totalPriceText,freightText;//合计-运费
    public RelativeLayout serviceTimeLayout;
    public TextView serviceTimeLabel,serviceTimeText;//服务费时间标题+值
    public RelativeLayout servicePersonNameLayout;
    public TextView servicePersonNameLabel,servicePersonNameText;//服务人姓名标题+值
    public View serviceTimeGrayView;
    //订单信息
    public TextView orderIdText,payTypeText,submitTimeText,payTimeText;
    public RelativeLayout payTypeLayout,payTimeLayout;
    //操作
    public LinearLayout cancelOperationalLayout;//已取消时会有这个布局
    public RelativeLayout cancelBuyAgainLayout;
    public LinearLayout failureOperationalLayout;//已失效时有这个布局
    public RelativeLayout failureBuyAgainLayout;
    public LinearLayout waitPayOperationalLayout;//待付款时有这个布局
    private RelativeLayout cancelOrderLayout,payNowLayout;
    public LinearLayout waitReceiptsOperationalLayout;//待收货时有这个布局
    private RelativeLayout waitReceiptsViewLogisticsLayout,confirmReceiptsLayout;
    public LinearLayout orderCompleteOperationalLayout;//订单完成时有这个布局
    private RelativeLayout orderCompleteViewLogisticsLayout,orderCompleteBuyAgainLayout;
    /**
     * Last order returned by getOrderDetail; null until the first successful load, and replaced on
     * every later one. The product-click listener, buyAgain and goToPay all read it.
     */
    private OrderDetailData orderData;
    /**
     * Order number taken from the starting Intent in initData; every request and every Intent this
     * screen starts uses this value.
     */
    private String orderNo;
    private ShopCartBean shopCart = new ShopCartBean();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_emall_order_detail;
    }

    @Override
    protected void initView() {
        // Only looks views up; listeners and the first load are set up in initData, which needs
        // all these fields assigned first.
        refreshLayout = findView(R.id.refreshLayout);
        //订单状态
        statusIcon = findView(R.id.ivOrderStatus);
        statusText = findView(R.id.tvOrderStatus);
        waitPayCloseLabel = findView(R.id.tvWaitPayCloseLabel);
        //收货人信息
        receiptsGrayContent = findView(R.id.viewReceiptsGrayContent);
        receiptsInfoLayout = findView(R.id.llReceiptsInfo);
        locationIcon = findView(R.id.ivLocationIcon);
        receiptsNameText = findView(R.id.tvReceiptsName);
        receiptsPhoneText = findView(R.id.tvReceiptsPhone);
        receiptsAddressText = findView(R.id.tvReceiptsDetailAddress);
        //价格信息
        evaluateText = findView(R.id.tvStartEvaluate);
        totalPriceText = findView(R.id.tvTotalPrice);
        freightText = findView(R.id.tvFreight);
        serviceTimeLayout = findView(R.id.rlServiceTime);
        serviceTimeLabel = findView(R.id.tvServiceTimelabel);
        serviceTimeText = findView(R.id.tvServiceTime);
        servicePersonNameLayout = findView(R.id.rlServicePersonName);
        servicePersonNameLabel = findView(R.id.tvServicePersonNameLabel);
        servicePersonNameText = findView(R.id.tvServicePersonNam);
        serviceTimeGrayView = findView(R.id.viewServiceTimeGray);
        //订单信息
        orderIdText = findView(R.id.tvOrderId);
        payTypeText = findView(R.id.tvPayType);
        submitTimeText = findView(R.id.tvSubmitOrderTime);
        payTimeText = findView(R.id.tvOrderPayTime);
        //已取消操作布局
        cancelOperationalLayout = findView(R.id.llCancelOperational);
        cancelBuyAgainLayout = findView(R.id.rlCancelOrderBuyAgain);
        //已失效操作布局
        failureOperationalLayout = findView(R.id.llFailureOperational);
        failureBuyAgainLayout = findView(R.id.rlFailureOrderBuyAgain);
        //待付款操作布局
        waitPayOperationalLayout = findView(R.id.llWaitPayOperational);
        cancelOrderLayout = findView(R.id.rlCancelOrder);
        payNowLayout = findView(R.id.rlPayNow);
        //待收货操作布局
        waitReceiptsOperationalLayout = findView(R.id.llWaitReceiptsOperational);
        waitReceiptsViewLogisticsLayout = findView(R.id.rlWaitReceiptsViewLogistics);
        confirmReceiptsLayout = findView(R.id.rlConfirmReceipts);
        //已完成操作布局
        orderCompleteOperationalLayout = findView(R.id.llOrderCompleteOperational);
        orderCompleteViewLogisticsLayout = findView(R.id.rlOrderCompleteViewLogistics);
        orderCompleteBuyAgainLayout = findView(R.id.rlOrderCompleteBuyAgain);
        //商品信息
        shopNameText = findView(R.id.tvShopName);
        productListLayout = findView(R.id.orderItemProductListLayout);
        subTotalPriceText = findView(R.id.tvSubTotalPrice);
        payTypeLayout = findView(R.id.rlPayType);
        payTimeLayout = findView(R.id.rlOrderPayTime);
    }

    @Override
    protected void initData() {
        tvCenter.setText("订单详情");
        orderNo = getIntent().getStringExtra("orderNo");
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        // The activity itself handles the refresh gesture and, below, the clicks of all nine
        // action views, which onClick tells apart by view id.
        refreshLayout.setOnRefreshListener(this);
        cancelBuyAgainLayout.setOnClickListener(this);
        failureBuyAgainLayout.setOnClickListener(this);
        cancelOrderLayout.setOnClickListener(this);
        payNowLayout.setOnClickListener(this);
        waitReceiptsViewLogisticsLayout.setOnClickListener(this);
        confirmReceiptsLayout.setOnClickListener(this);
        orderCompleteViewLogisticsLayout.setOnClickListener(this);
        orderCompleteBuyAgainLayout.setOnClickListener(this);
        evaluateText.setOnClickListener(this);

        productListLayout.setProductItemOnClickListener(new OrderItemProductListLayout.ProductClickListener() {
            @Override
            public void onProductClicked(View view, String productId) {
                // The sort-id check runs only when an order has been loaded and has at least one
                // non-null first product; otherwise the detail page always opens.
                if(orderData != null) {
                    ArrayList<ProductData> productDatas = orderData.details;
                    if (productDatas != null && productDatas.size() > 0) {
                        ProductData productData = productDatas.get(0);
                        if(productData != null){
                            String sortId = productData.sortId;
                            //这些分类的商品没有商品详情页
                            if("3".equals(sortId) || "4".equals(sortId) || "5".equals(sortId) || "31".equals(sortId)
                                    || "32".equals(sortId) || "21".equals(sortId) || "22".equals(sortId)){
                                return;
                            }
                        }
                    }
                }
                Intent intent = new Intent(OrderDetailActivity.this, ProductDetailActivity.class);
                intent.putExtra("productId",productId);
                startActivity(intent);
            }
        });
        // First load; it runs through the same posted path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Posting defers the spinner and the request to a later turn of the main thread's message
        // queue, so they run after initData has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadOrderDetail();
            }
        });
    }

    private void loadOrderDetail() {
        //获取订单详情
        if(UserSession.getInstance().isInitialized()) {
            EmallApi api = new EmallApi();
            api.getOrderDetail(orderNo, new ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    OrderDetailResponse response = (OrderDetailResponse)object;
                    // orderData is assigned before binding so that click handlers fired afterwards
                    // see the same order that is on screen.
                    orderData = response.data;
                    refreshLayout.setRefreshing(false);
                    bindOrderDetail(orderData);//绑定订单详情
                }

                @Override
                public void onError(Integer error, String msg) {
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(msg);
                }
            });
        }
    }

    private void bindOrderDetail(OrderDetailData data) {
        // A reply with no data leaves every view as it was, including the error layout.
        if(data == null){
            return;
        }
        bindStatus(data);//订单状态
        bindReceipt(data);//收货信息
        bindShopAndProducts(data);//每个订单的商店和商品列表
        bindSubTotal(data);//商品小计
        bindServiceInfo(data);//服务人信息

        //价格信息
        totalPriceText.setText("¥ "+data.amountPayable);
        // Exact string match: only "0" shows the free label; a value such as "0.00" is shown as "¥
        // 0.00".
        if("0".equals(data.fare)){
            freightText.setText("免费");
        }else {
            freightText.setText("¥ " + data.fare);
        }
        //订单信息
        orderIdText.setText(data.orderNo);
        // Any other pay-type code leaves the text unchanged from what it showed before.
        if("WX".equals(data.payType)){
            payTypeText.setText("微信");
        }else if("AL".equals(data.payType)){
            payTypeText.setText("支付宝");
        }else if("YL".equals(data.payType)){
            payTypeText.setText("易联支付");
        }
        submitTimeText.setText(data.createTime);
        payTimeText.setText(data.payTime);
        // Runs only after every section is bound, so the detail page is revealed already filled.
        errorLayout.setErrorType(4);//显示详情页
    }

    private void bindSubTotal(OrderDetailData data) {
        // Sums price × count per line, for example price "12.5" × 2 = 25.0 plus "3.0" × 1 = 3.0,
        // giving "¥ 28.0".
        BigDecimal subTotal = new BigDecimal(0);
        ArrayList<ProductData> productDatas = data.details;
        if(productDatas != null){
            for (ProductData products : productDatas){
                // Price goes through its string form into BigDecimal, so the sum uses the decimal
                // digits as printed rather than binary floating-point arithmetic.
                subTotal = subTotal.add(new BigDecimal(products.price+"").multiply(new BigDecimal(products.count)));
            }
            // The text is set only when details is non-null, and an empty list shows "¥ 0".
            subTotalPriceText.setText("¥ "+subTotal.toPlainString());
        }
    }

    private void bindServiceInfo(OrderDetailData data) {
        ServiceData serviceData = data.service;
        if(serviceData != null) {
            // Both times must be non-empty to fill the time row, which then reads start + "到" +
            // end, for example "09:00到10:00".
            if (!TextUtils.isEmpty(serviceData.startTime) && !TextUtils.isEmpty(serviceData.endTime)) {
                //服务人信息
                servicePersonNameText.setText(serviceData.studentName);
                //服务时间
                serviceTimeText.setText(serviceData.startTime + "到" + serviceData.endTime);
            } else {
                // With a missing start or end time only the time row is hidden; the service
                // person's name is still shown.
                serviceTimeLayout.setVisibility(View.GONE);
                servicePersonNameText.setText(serviceData.studentName);
            }
        }else{
            // No service data hides the name row, the time row and the gray divider together.
            servicePersonNameLayout.setVisibility(View.GONE);
            serviceTimeLayout.setVisibility(View.GONE);
            serviceTimeGrayView.setVisibility(View.GONE);
        }
    }

    private void bindShopAndProducts(OrderDetailData data) {
        // The product list widget receives the details list as returned, null or not.
        shopNameText.setText(data.orgName);
        productListLayout.setData(data.details);
    }

    private void bindReceipt(OrderDetailData data) {
        // Both the gray spacer and the receiver block are switched together, to shown or to
        // hidden, on every bind.
        if(data.receipt != null) {
            receiptsGrayContent.setVisibility(View.VISIBLE);
            receiptsInfoLayout.setVisibility(View.VISIBLE);
            ReceiptsData receipts = data.receipt;
            receiptsNameText.setText(receipts.consignee);
            receiptsPhoneText.setText(receipts.phone);
            receiptsAddressText.setText(receipts.address);
        }else{
            receiptsGrayContent.setVisibility(View.GONE);
            receiptsInfoLayout.setVisibility(View.GONE);
        }
    }

    private void bindStatus(OrderDetailData data) {
        // Resets all action bars to hidden and the payment rows to shown before the switch,
        // because a refresh can change the status (for example from "10" to "11" after cancelling)
        // and the old bar must not stay visible.
        cancelOperationalLayout.setVisibility(View.GONE);
        failureOperationalLayout.setVisibility(View.GONE);
        orderCompleteOperationalLayout.setVisibility(View.GONE);
        waitReceiptsOperationalLayout.setVisibility(View.GONE);
        waitPayOperationalLayout.setVisibility(View.GONE);
        payTypeLayout.setVisibility(View.VISIBLE);
        payTimeLayout.setVisibility(View.VISIBLE);

        // A String switch compares with equals; a status not listed below only gets the reset
        // above and keeps the previous icon and text.
        switch (data.orderStatus){
            case "10":
                statusIcon.setImageResource(R.drawable.emall_order_detail_wait_pay_icon);
                statusText.setText("待付款");
                waitPayOperationalLayout.setVisibility(View.VISIBLE);
                // Only statuses 10 and 12 hide the payment type and payment time rows; every other
                // status shows them.
                payTypeLayout.setVisibility(View.GONE);
                payTimeLayout.setVisibility(View.GONE);
                break;
            case "30":
                statusIcon.setImageResource(R.drawable.emall_order_detail_wait_receipts_icon);
                statusText.setText("待收货...");
                waitReceiptsOperationalLayout.setVisibility(View.VISIBLE);
                // The evaluate entry is shown only in statuses "30" and "50" when the first
                // product's sort id counts as a service sort for ProductTypeUtil; with no products
                // its visibility is left as it was.
                if(data.details != null && data.details.size() > 0){
                    if(ProductTypeUtil.isServiceSort(data.details.get(0).sortId)){
                        evaluateText.setVisibility(View.VISIBLE);
                    }else{
                        evaluateText.setVisibility(View.GONE);
                    }
                }
                break;
            case "50":
                statusIcon.setImageResource(R.drawable.emall_order_detail_success_icon);
                statusText.setText("交易成功");
                orderCompleteOperationalLayout.setVisibility(View.VISIBLE);
                if(data.details != null && data.details.size() > 0){
                    if(ProductTypeUtil.isServiceSort(data.details.get(0).sortId)){
                        evaluateText.setVisibility(View.VISIBLE);
                    }else{
                        evaluateText.setVisibility(View.GONE);
                    }
                }
                break;
            case "11":
                // Cancelled ("11") and invalid ("12") orders share one icon but get different
                // action bars.
                statusIcon.setImageResource(R.drawable.emall_order_detail_invalid_icon);
                statusText.setText("订单已取消");
                cancelOperationalLayout.setVisibility(View.VISIBLE);
                break;
            case "12":
                statusIcon.setImageResource(R.drawable.emall_order_detail_invalid_icon);
                statusText.setText("订单已失效");
                failureOperationalLayout.setVisibility(View.VISIBLE);
                payTypeLayout.setVisibility(View.GONE);
                payTimeLayout.setVisibility(View.GONE);
                break;
            // Statuses "51" and "60" reuse the completed-order bar of "50" but do not touch the
            // evaluate entry.
            case "51":
                statusIcon.setImageResource(R.drawable.emall_order_detail_success_icon);
                statusText.setText("退款中");
                orderCompleteOperationalLayout.setVisibility(View.VISIBLE);
                break;
            case "60":
                statusIcon.setImageResource(R.drawable.emall_order_detail_success_icon);
                statusText.setText("退款成功");
                orderCompleteOperationalLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each case id matches a view registered in initData; clicks from other views fall through
        // and do nothing.
        switch (view.getId()) {
            case R.id.rlCancelOrder:
                showCancelConfirm(orderNo);
                break;
            case R.id.rlPayNow:
                goToPay(orderNo);
                break;
            case R.id.rlWaitReceiptsViewLogistics:
                // Both logistics buttons open the same screen with the same order number.
                Intent waitReceiptsViewLogisticsIntent = new Intent(this, LogisticsActivity.class);
                waitReceiptsViewLogisticsIntent.putExtra("orderNo", orderNo);
                startActivity(waitReceiptsViewLogisticsIntent);
                break;
            case R.id.rlOrderCompleteViewLogistics:
                Intent completeViewLogisticsIntent = new Intent(this, LogisticsActivity.class);
                completeViewLogisticsIntent.putExtra("orderNo", orderNo);
                startActivity(completeViewLogisticsIntent);
                break;
            case R.id.rlConfirmReceipts:
                showConfirmReceiptDialog();
                break;
            // All three buy-again buttons share one handler, whatever the order status.
            case R.id.rlFailureOrderBuyAgain:
                buyAgain();
                break;
            case R.id.rlCancelOrderBuyAgain:
                buyAgain();
                break;
            case R.id.rlOrderCompleteBuyAgain:
                buyAgain();
                break;
            case R.id.tvStartEvaluate:
                showEvaluate();
                break;
        }
    }

    private void showEvaluate() {
        // The loading dialog is dismissed in both callbacks before the next screen opens or the
        // error toast shows.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("请稍后");
        loadingDialog.show();
        EmallApi api = new EmallApi();
        api.getEvaluationState(orderNo, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                StringResponse stringResponse = (StringResponse)object;
                // The data field of the reply is used directly as the page address loaded by
                // WebModuleActivity.
                String url = stringResponse.data;
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                //打开评价页面
                Intent intent = new Intent(OrderDetailActivity.this, WebModuleActivity.class);
                intent.putExtra("webUrl",url);
                intent.putExtra("isShowTitle",true);
                intent.putExtra("title","测评");
                startActivity(intent);
            }

            @Override
            public void onError(Integer error, String msg) {
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast(msg);
            }
        });
    }

    /**
     * Rebuilds the order's items as a new submission and opens SubmitOrderActivity; it reads
     * orderData, so an order must already have been loaded.
     */
    private void buyAgain(){//服务类的商品不能再次购买
        if(orderData.details != null && orderData.details.size() == 1){
            ProductData productData = orderData.details.get(0);
            // Refusal applies only to single-item orders: a lone course, service or training
            // product shows a toast and stops, while orders with several items are not checked.
            if(ProductTypeUtil.isCourseSort(productData.sortId) || ProductTypeUtil.isServiceSort(productData.sortId) || ProductTypeUtil.isTrainingSort(productData.sortId)){
                ToastHelper.showShortToast("服务类商品不能再次购买");
                return;
            }
        }
        // When details is null nothing is built and no screen opens.
        ArrayList<SubmitProductData> submitProductDatas = new ArrayList<>();
        if(orderData.details != null) {
            for (ProductData product : orderData.details) {
                SubmitProductData submitProductData = new SubmitProductData();
                // Shop id and name come from the order and are copied onto every line; the rest
                // comes from each product, with count becoming num.
                submitProductData.orgId = orderData.orgId;
                submitProductData.skuId = product.skuId;
                submitProductData.num = product.count;
                submitProductData.orgName = orderData.orgName;
                submitProductData.price = product.price;
                submitProductData.productId = product.productId;
                submitProductData.productName = product.productName;
                submitProductData.skuValues = product.skuValues;
                submitProductData.imgUrl = product.imgUrl;

                submitProductDatas.add(submitProductData);
            }
            //再次购买时应该跳转到提交订单
            Intent intent = new Intent(this, SubmitOrderActivity.class);
            // The ArrayList goes in as a Serializable extra, so every element has to be
            // serializable when the Intent is delivered.
            intent.putExtra("submitProductDatas", submitProductDatas);
            startActivity(intent);
        }
    }

    private void showConfirmReceiptDialog() {
        // 显示对话框
        final CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, "你确认收货了吗", getString(R.string.text_confirm), getString(R.string.text_cancle), new DialogInterface.OnClickListener() {

            // 确定操作
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button sends the request; the cancel listener does nothing
                // itself.
                confirmReceipt();
            }

        }, new DialogInterface.OnClickListener() {

            // 取消
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        builder.setTitle("提示");
        CustomDialog alertDialog = builder.create();
        // Not cancelable, so back and outside taps do not dismiss it; only the two buttons
        // respond.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void confirmReceipt() {
        // The loading dialog is shown before the session check; only the request callbacks dismiss
        // it.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("确认中...");
        loadingDialog.show();
        // The confirm-receipt request is sent only when the session is initialized.
        if(UserSession.getInstance().isInitialized()) {
            EmallApi api = new EmallApi();
            api.confirmReceipts(orderNo, new ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    CommonResponse response = (CommonResponse) object;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    //刷新详情页
                    onRefresh();
                    // The refresh only posts its work, so this toast and the broadcast run before
                    // the new details arrive.
                    ToastHelper.showShortToast("确认成功");
                    // The broadcast carries a receiver permission, so Android delivers it only to
                    // receivers whose apps hold that permission; the action string is what
                    // order-list screens listen for.
                    sendBroadcast(new Intent("action_my_order_list_change"),"com.eleeda.define.permission.broadcast.receiver");//发广播通知订单列表已更改
                }

                @Override
                public void onError(Integer error, String msg) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast(msg);
                }
            });
        }
    }

    private void goToPay(String orderNo) {
        // The amount comes from the loaded order, so paying needs an order already loaded.
        String amountPayable = orderData.amountPayable;
        Intent intent = new Intent(this, EmallPayActivity.class);
        intent.putExtra("orderNo", orderNo);//订单号
        intent.putExtra("amountPayable", amountPayable);//付款总额
        // sortId is added only when the first product counts as a service sort for
        // ProductTypeUtil; otherwise the payment screen gets just the order number and amount.
        if(orderData != null && orderData.details != null && orderData.details.size() > 0){
            if(ProductTypeUtil.isServiceSort(orderData.details.get(0).sortId)) {
                intent.putExtra("sortId",orderData.details.get(0).sortId);
            }
        }
        startActivity(intent);
    }

    /**
     * The order number is passed in and captured by the confirm listener, so it is the value at
     * the time the dialog opened.
     */
    private void showCancelConfirm(final String orderNo) {
        // 显示对话框
        final CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, "你确认取消该订单吗?", getString(R.string.text_confirm), getString(R.string.text_cancle), new DialogInterface.OnClickListener() {

            // 确定操作
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming starts the cancel request; the dialog's cancel button sends nothing.
                cancelOrder(orderNo);
            }

        }, new DialogInterface.OnClickListener() {

            // 取消
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        builder.setTitle("提示");
        CustomDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same flow as confirmReceipt: a loading dialog, a session-gated request, then on success a
     * refresh, a toast and the order-list broadcast.
     */
    private void cancelOrder(String orderNo) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("取消中...");
        loadingDialog.show();
        if(UserSession.getInstance().isInitialized()) {
            EmallApi api = new EmallApi();
            api.cancelOrder(orderNo, new ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    CommonResponse response = (CommonResponse) object;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    //刷新详情页
                    onRefresh();
                    ToastHelper.showShortToast("该订单已取消");
                    // Same permission-guarded broadcast as after confirming receipt, so list
                    // screens update after either action.
                    sendBroadcast(new Intent("action_my_order_list_change"),"com.eleeda.define.permission.broadcast.receiver");//发广播通知订单列表已更改
                }

                @Override
                public void onError(Integer error, String msg) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast(msg);
                }
            });
        }
    }
}
