/*
 * Runs the checkout screen for the products handed in through the launching intent. It first shows
 * them with a locally computed subtotal, then loads the user's addresses and picks one. It asks
 * the server to settle the cart for that address and replaces the preview with the server's items,
 * freight and payable amount. Submitting sends the settled detail to create the order, opens the
 * pay screen and broadcasts a cart change. Address picks made on the address screen arrive through
 * a broadcast receiver, which is registered in initData and unregistered in onDestroy.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.emall.CreateOrderResultData;
import com.valrinia.intelligenceschool.entity.emall.CreateOrderResultResponse;
import com.valrinia.intelligenceschool.entity.emall.ProductData;
import com.valrinia.intelligenceschool.entity.emall.UserAddressData;
import com.valrinia.intelligenceschool.entity.emall.UserAddressListResponse;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitOrderDetailData;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitOrderDetailResponse;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitProductData;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.emall.OrderItemProductListLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * des:提交订单界面
 */
public class SubmitOrderActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout addReceiptsLocationLayout;
    private ImageView addReceiptsLocationIcon;
    private RelativeLayout defaultReceiptsLayout;
    private ImageView locationIcon;
    private TextView receiptsName;
    private TextView receiptsPhone;
    private TextView receiptsDetailAddress;
    private ImageView arrowIcon;
    private TextView shopName;
    private OrderItemProductListLayout productListLayout;
    private TextView totalCountText;
    private TextView subTotalPriceText;
    private TextView totalPriceText;
    private TextView freightText;
    private TextView shouldPayText;
    private TextView submitOrderButton;
    /**
     * The address that settlement and order creation use. It is taken from the fetched list or
     * replaced by the receiver, and loadOrderDetail compares it by reference to drop late
     * responses.
     */
    private UserAddressData selectedAddress;
    private AddressReceiver addressReceiver;
    /**
     * Products handed in by the caller. They drive the local preview and are sent unchanged with
     * every settlement request.
     */
    private ArrayList<SubmitProductData> submitProducts;
    /**
     * This holds the last successful settlement result. It is null until settleShopCart
     * succeeds for the current address, and submitOrder refuses to run while it is null.
     */
    private SubmitOrderDetailData orderDetail;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_order;
    }

    @Override
    protected void initData() {
        // Uses the views found in initView, so those fields must already be set when this runs.
        tvCenter.setText("结算");
        submitProducts = (ArrayList<SubmitProductData>) getIntent().getSerializableExtra("submitProductDatas");
        showSubmitProducts(submitProducts);
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        addReceiptsLocationLayout.setOnClickListener(this);
        defaultReceiptsLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        submitOrderButton.setOnClickListener(this);
        // Starts the first address load. The request is asynchronous, so its result arrives after
        // the receiver below is registered.
        onRefresh();
        // 注册广播
        addressReceiver = new AddressReceiver();
        IntentFilter intentFilter = new IntentFilter("action_select_receipts_address");
        // Only senders holding this permission can deliver to the receiver. A null scheduler makes
        // onReceive run on the main thread, where it can touch views.
        registerReceiver(addressReceiver,intentFilter,"com.eleeda.define.permission.broadcast.receiver",null);
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        addReceiptsLocationLayout = (RelativeLayout) findView(R.id.rlAddReceiptsLocation);
        addReceiptsLocationIcon = (ImageView) findView(R.id.ivAddReceiptsLocationIcon);
        defaultReceiptsLayout = (RelativeLayout) findView(R.id.rlDefaultReceiptsLocation);
        locationIcon = (ImageView) findView(R.id.ivLocationIcon);
        receiptsName = (TextView) findView(R.id.tvReceiptsName);
        receiptsPhone = (TextView) findView(R.id.tvReceiptsPhone);
        receiptsDetailAddress = (TextView) findView(R.id.tvReceiptsDetailAddress);
        arrowIcon = (ImageView) findView(R.id.ivArrow);
        shopName = (TextView) findView(R.id.tvShopName);
        productListLayout = (OrderItemProductListLayout) findView(R.id.orderItemProductListLayout);
        totalCountText = (TextView) findView(R.id.tvTotalCount);
        subTotalPriceText = (TextView) findView(R.id.tvSubTotalPrice);
        totalPriceText = (TextView) findView(R.id.tvTotalPrice);
        freightText = (TextView) findView(R.id.tvFreight);
        shouldPayText = (TextView) findView(R.id.tvShouldPay);
        submitOrderButton = (TextView) findView(R.id.tvSubmitOrder);
    }

    /**
     * Fills the screen before the server has settled anything. A null or empty list leaves it
     * untouched, so no shop name or items are shown.
     */
    private void showSubmitProducts(ArrayList<SubmitProductData> submitProducts) {
        if(submitProducts!=null&&submitProducts.size()>0){
            shopName.setText(submitProducts.get(0).orgName);
            ArrayList<ProductData> datas = new ArrayList<>();
            for (SubmitProductData submitProduct : submitProducts) {
                ProductData productData = new ProductData();
                productData.productName = submitProduct.productName;
                productData.imgUrl = submitProduct.imgUrl;
                productData.price = submitProduct.price;
                productData.count = submitProduct.num;
                productData.skuValues = submitProduct.skuValues;
                productData.msg = submitProduct.msg;
                datas.add(productData);
            }
            productListLayout.setData(datas);
            // Counts list entries, not units. Lines with quantities 3 and 1 show 共2件商品.
            totalCountText.setText("共"+submitProducts.size()+"件商品");
            BigDecimal subPrice = new BigDecimal(0);
            for (SubmitProductData submitProduct : submitProducts) {
                // The price goes through its string form, so the BigDecimal keeps the printed
                // decimal digits. For example, lines of 12.5 × 3 and 4 × 1 sum to 41.5, which
                // shows as "¥ 41.5".
                BigDecimal itemPrice = new BigDecimal(submitProduct.price+"");
                BigDecimal itemCount = new BigDecimal(submitProduct.num);
                subPrice = subPrice.add(itemPrice.multiply(itemCount));
            }
            subTotalPriceText.setText("¥ "+subPrice.toPlainString());
            // The total and amount payable stay at zero until showOrderDetail writes the server's
            // figures.
            totalPriceText.setText("¥ "+"0.00");
            shouldPayText.setText("¥ "+"0.00");
        }
    }

    /**
     * Does nothing when the session is not initialized, in which case the refresh indicator is not
     * turned off here.
     */
    private void loadAddress() {
        if(UserSession.getInstance().isInitialized()){
            new EmallApi().getUserAddressList(new ApiCallback() {
                @Override
                public void onSuccess(Object model) {
                    List<UserAddressData> userAddressDatas = ((UserAddressListResponse)model).data;
                    refreshLayout.setRefreshing(false);
                    // A selection that already exists, from an earlier load or from the receiver,
                    // wins over the fetched list. The list is then ignored.
                    if (selectedAddress != null) {
                        loadOrderDetail();
                        showAddress(selectedAddress);
                        errorLayout.setErrorType(4);
                    } else {
                        if (userAddressDatas != null && userAddressDatas.size() > 0) {
                            defaultReceiptsLayout.setVisibility(View.VISIBLE);
                            addReceiptsLocationLayout.setVisibility(View.GONE);
                            for (UserAddressData userAddressData : userAddressDatas) {
                                // The flag is compared as the string "1". The first matching entry
                                // wins.
                                if ("1".equals(userAddressData.isDefault)) {
                                    selectedAddress = userAddressData;
                                    break;
                                }
                            }
                            // 没有默认地址时使用第一个地址
                            if (selectedAddress == null) {
                                selectedAddress = userAddressDatas.get(0);
                            }
                            loadOrderDetail();
                            showAddress(selectedAddress);
                        } else {
                            defaultReceiptsLayout.setVisibility(View.GONE);
                            addReceiptsLocationLayout.setVisibility(View.VISIBLE);
                        }
                        errorLayout.setErrorType(4);
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    ToastHelper.showShortToast(message);
                    refreshLayout.setRefreshing(false);
                    errorLayout.setErrorType(4);
                    defaultReceiptsLayout.setVisibility(View.GONE);
                    addReceiptsLocationLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Requires a non-null selectedAddress, because its addrId is read when the request is built.
     */
    private void loadOrderDetail() {
        if(UserSession.getInstance().isInitialized()){
            // Clearing the result first makes submitOrder refuse while this request is pending and
            // after it fails.
            orderDetail = null;
            final UserAddressData requestAddress = selectedAddress;
            new EmallApi().settleShopCart(selectedAddress.addrId, submitProducts, new ApiCallback() {
                @Override
                public void onSuccess(Object model) {
                    // Compares by reference. If the receiver has swapped in another address object
                    // since the request was sent, this response is discarded and the newer
                    // request's result is kept.
                    if(requestAddress!=selectedAddress){
                        return;
                    }
                    SubmitOrderDetailResponse response = (SubmitOrderDetailResponse) model;
                    orderDetail = response.data;
                    if(orderDetail!=null){
                        showOrderDetail(orderDetail);
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    // orderDetail stays null after an error, so the order cannot be submitted
                    // until a later settlement succeeds.
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    /**
     * Rebuilds the list from the server's skuList instead of the caller's products, so server
     * prices and quantities replace the preview. The subtotal is recomputed the same way as in
     * showSubmitProducts.
     */
    private void showOrderDetail(SubmitOrderDetailData orderDetail) {
        shopName.setText(orderDetail.orgName);
        ArrayList<ProductData> datas = new ArrayList<>();
        for (SubmitProductData submitProduct : orderDetail.skuList) {
            ProductData productData = new ProductData();
            productData.productName = submitProduct.productName;
            productData.imgUrl = submitProduct.imgUrl;
            productData.price = submitProduct.price;
            productData.count = submitProduct.num;
            productData.skuValues = submitProduct.skuValues;
            productData.msg = submitProduct.msg;
            datas.add(productData);
        }
        productListLayout.setData(datas);
        totalCountText.setText("共"+orderDetail.skuList.size()+"件商品");
        BigDecimal subPrice = new BigDecimal(0);
        for (SubmitProductData submitProduct : orderDetail.skuList) {
            BigDecimal itemPrice = new BigDecimal(submitProduct.price+"");
            BigDecimal itemCount = new BigDecimal(submitProduct.num);
            subPrice = subPrice.add(itemPrice.multiply(itemCount));
        }
        subTotalPriceText.setText("¥ "+subPrice.toPlainString());
        // Only the exact string "0" counts as free. A fare of "0.00" would show as "¥ 0.00".
        if("0".equals(orderDetail.fare)){
            freightText.setText("免费");
        }else{
            freightText.setText("¥ "+orderDetail.fare);
        }
        totalPriceText.setText("¥ "+orderDetail.amountPayable);
        shouldPayText.setText("¥ "+orderDetail.amountPayable);
        // A status of "-1" disables the submit button and greys it out. Any other status
        // re-enables it, so a later settlement can turn it back on.
        if("-1".equals(orderDetail.status)){
            submitOrderButton.setEnabled(false);
            submitOrderButton.setBackgroundColor(ContextCompat.getColor(this,R.color.text_gray_light));
        }else{
            submitOrderButton.setEnabled(true);
            submitOrderButton.setBackgroundColor(ContextCompat.getColor(this,R.color.emall_dark_green));
        }
    }

    private void showAddress(UserAddressData addressData){
        receiptsName.setText(addressData.consignee);
        receiptsPhone.setText(addressData.phone);
        receiptsDetailAddress.setText(addressData.address);
        // Every caller here passes the selected address object itself, so showing an address also
        // starts a settlement request for it.
        if(addressData.addrId.equals(selectedAddress.addrId)){
            loadOrderDetail();
        }
    }

    @Override
    public void onClick(View v) {
        // The add and change entries open the same address screen in selection mode. Its result
        // comes back through AddressReceiver, not an activity result.
        switch (v.getId()) {
            case R.id.rlAddReceiptsLocation:
                Intent addIntent = new Intent(this,ReceiptsLocationActivity.class);
                addIntent.putExtra("jumpType","type_select_receipts_address");
                startActivity(addIntent);
                break;
            case R.id.rlDefaultReceiptsLocation:
                Intent changeIntent = new Intent(this,ReceiptsLocationActivity.class);
                changeIntent.putExtra("jumpType","type_select_receipts_address");
                // Relies on selectedAddress being non-null whenever the address card can be
                // clicked.
                changeIntent.putExtra("addrId",selectedAddress.addrId);
                startActivity(changeIntent);
                break;
            case R.id.tvSubmitOrder:
                submitOrder();
                break;
        }
    }

    private void submitOrder(){
        // An address is checked before the settlement result, so a missing address gets its own
        // message.
        if(selectedAddress==null){
            ToastHelper.showShortToast("请选择收货地址");
            return;
        }
        if(orderDetail==null){
            ToastHelper.showShortToast("订单提交失败，请先检查网络连接情况");
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("提交中...");
        loadingDialog.show();
        if(UserSession.getInstance().isInitialized()){
            // Sends the server's settled detail, not the local product list.
            new EmallApi().createOrder(orderDetail, new ApiCallback() {
                @Override
                public void onSuccess(Object model) {
                    CreateOrderResultData resultData = ((CreateOrderResultResponse)model).data;
                    // The dialog is dismissed on both outcomes before anything else happens. A
                    // success with null data only dismisses it.
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    if(resultData!=null){
                        Intent payIntent = new Intent(SubmitOrderActivity.this,EmallPayActivity.class);
                        payIntent.putExtra("orderNo",resultData.orderNo);
                        payIntent.putExtra("amountPayable",resultData.amountPayable);
                        startActivity(payIntent);
                        // 发送广播 告诉购物车界面加载最新购物车数据
                        sendBroadcast(new Intent("action_shopping_cart_data_change"), "com.eleeda.define.permission.broadcast.receiver");
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before initData has created the receiver.
        if(addressReceiver!=null){
            unregisterReceiver(addressReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // The Handler is bound to the calling thread's looper, so the indicator and the load run
        // after the current callback, such as initData, returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadAddress();
            }
        });
    }

    /**
     * Runs on the main thread because it is registered with a null scheduler. Each branch updates
     * selectedAddress before calling showAddress, so the settlement request that showAddress
     * starts and the stale check in loadOrderDetail both see the new address.
     */
    class AddressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserAddressData addressData = (UserAddressData) intent.getSerializableExtra("userAddressData");
            String typeSelectAddress = intent.getStringExtra("typeSelectAddress");
            switch (typeSelectAddress) {
                // Selecting and editing an address are handled the same way.
                case "type_select_address":
                    selectedAddress = addressData;
                    addReceiptsLocationLayout.setVisibility(View.GONE);
                    defaultReceiptsLayout.setVisibility(View.VISIBLE);
                    showAddress(addressData);
                    break;
                case "type_delete_address":
                    // A delete carries either the address to fall back to or null. Null clears the
                    // selection, so submitOrder asks for an address again.
                    if(addressData==null){
                        addReceiptsLocationLayout.setVisibility(View.VISIBLE);
                        defaultReceiptsLayout.setVisibility(View.GONE);
                        selectedAddress = null;
                    }else{
                        selectedAddress = addressData;
                        addReceiptsLocationLayout.setVisibility(View.GONE);
                        defaultReceiptsLayout.setVisibility(View.VISIBLE);
                        showAddress(addressData);
                    }
                    break;
                case "type_edit_address":
                    selectedAddress = addressData;
                    addReceiptsLocationLayout.setVisibility(View.GONE);
                    defaultReceiptsLayout.setVisibility(View.VISIBLE);
                    showAddress(addressData);
                    break;
            }
        }
    }
}
