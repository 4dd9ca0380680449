/*
 * Shows one service product, lets the user choose a child for it and places an order that leads to
 * the payment screen. initData sets up the description web view and calls loadProductDetail. Only
 * when the detail arrives is productDetail stored, the views filled and loadChildren started,
 * because the children request needs productDetail.schoolId. The selected child comes either from
 * a single-child auto-pick in loadChildren or from SearchChildListByIdActivity through request
 * code 2000. Both paths set selectedChildUserId, which createOrder requires. A sortId that
 * ProductTypeUtil reports as special switches the children endpoint and is passed on to the pay
 * screen.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.entity.emall.CreateOrderResultData;
import com.valrinia.intelligenceschool.entity.emall.CreateOrderResultResponse;
import com.valrinia.intelligenceschool.entity.emall.ServiceProductDetailData;
import com.valrinia.intelligenceschool.entity.emall.ServiceProductDetailResponse;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.CustomWebViewClient;
import com.valrinia.intelligenceschool.util.ProductTypeUtil;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.WebViewHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务商品详情界面
 */
public class ServiceDetailActivity extends BaseBackActivity implements View.OnClickListener {

    /**
     * 所属机构
     */
    private TextView orgNameText;
    /**
     * 服务图片
     */
    private ImageView serviceImage;
    /**
     * 服务名称
     */
    private TextView serviceNameText;
    /**
     * 所属学校
     */
    private TextView schoolNameText;
    /**
     * 服务金额
     */
    private TextView moneyText;
    /**
     * “选择孩子”操作容器
     */
    private RelativeLayout selectChildLayout;
    /**
     * 当前选择的孩子
     */
    private TextView selectedChildNameText;
    /**
     * 服务时间
     */
    private TextView serviceTimeText;
    /**
     * 服务时间操作项
     */
    private RelativeLayout serviceTimeLayout;
    /**
     * 分割条
     */
    private View serviceTimeDivider;
    /**
     * 付款金额
     */
    private TextView payMoneyText;
    /**
     * “付款”操作容器
     */
    private RelativeLayout payLayout;
    /**
     * 商品编号
     */
    private String productId;
    /**
     * 服务商品
     */
    private ServiceProductDetailData productDetail;
    /**
     * 选择的孩子的用户编号
     */
    private String selectedChildUserId;
    /**
     * 孩子
     */
    private ArrayList<LoginUser> childUsers = new ArrayList<>();
    /**
     * 孩子列表请求成功标志
     */
    private boolean childLoaded = false;

    /**
     * Section holding the description web view; it is hidden when the product has no bewrite text.
     */
    private LinearLayout descriptionLayout;

    /**
     * 服务明细
     */
    private WebView webView;
    /**
     * 分类编号
     */
    private String sortId;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_detail;
    }

    @Override
    protected void initView() {
        orgNameText = (TextView) findView(R.id.tvOrgName);
        serviceImage = (ImageView) findView(R.id.ivServiceImage);
        serviceNameText = (TextView) findView(R.id.tvServiceName);
        schoolNameText = (TextView) findView(R.id.tvSchoolName);
        moneyText = (TextView) findView(R.id.tvServiceMoney);
        selectChildLayout = (RelativeLayout) findView(R.id.rlSelectChild);
        selectedChildNameText = (TextView) findView(R.id.tvSelectChildName);
        serviceTimeText = (TextView) findView(R.id.tvServiceTime);
        serviceTimeDivider = findView(R.id.viewGrayServiceTime);
        serviceTimeLayout = (RelativeLayout) findView(R.id.rlServiceTime);
        payMoneyText = (TextView) findView(R.id.tvMoney);
        payLayout = (RelativeLayout) findView(R.id.rlPay);
        descriptionLayout = (LinearLayout) findView(R.id.llServiceDetail);
        webView = (WebView) findView(R.id.webViewServiceDetail);
    }

    @Override
    protected void initData() {
        tvCenter.setText("服务详情");
        // productId feeds loadProductDetail. sortId may be absent, and then the default children
        // endpoint is used and no sortId goes to payment.
        productId = getIntent().getStringExtra("productId");
        sortId = getIntent().getStringExtra("sortId");
        payLayout.setOnClickListener(this);
        selectChildLayout.setOnClickListener(this);

        //明细区初始化
        WebViewHelper.configureWebView(this, webView);
        // This chrome client exists only to supply the poster image shown for video elements in
        // the rich-text description.
        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * 返回默认视频播放占位符
             */
            @Override
            public Bitmap getDefaultVideoPoster() {
                // If decoding the bundled drawable throws, the platform's default poster is
                // returned instead.
                try {
                    return BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.icon_webview_video_default_poster);
                } catch (Exception e) {
                    return super.getDefaultVideoPoster();
                }
            }
        });
        CustomWebViewClient customWebViewClient = new CustomWebViewClient(this);
        // Installed here, before loadProductDetail, so it is in place when loadRichText later
        // loads the description.
        webView.setWebViewClient(customWebViewClient);
        //加载数据
        loadProductDetail();
    }

    /**
     * 获取学校下的孩子列表
     */
    private void loadChildren() {
        // Returning here leaves childLoaded false, so the picker screen will fetch children by
        // school itself.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }

        // Both endpoints receive the same school id. Only the path differs for special sorts.
        String url = "/school/findChildrenBySchoolId";

        if (!TextUtils.isEmpty(sortId) && ProductTypeUtil.isSpecialSort(sortId)) {
            url = "/school/findChildren";
        }

        EmallApi emallApi = new EmallApi();
        // productDetail is non-null here because this method is only called from
        // loadProductDetail's success branch after the field is set.
        emallApi.requestSchoolChildren(url, productDetail.schoolId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                List<LoginUser> loginUsers = ((LoginUserListResponse) result).data;
                // A non-null empty list still sets childLoaded, so the picker receives the empty
                // list and shows its empty state instead of requesting again.
                if (null != loginUsers) {
                    childUsers.clear();
                    childUsers.addAll(loginUsers);
                    childLoaded = true;
                    // With exactly one child it is preselected, so the user can pay without
                    // opening the picker. With zero or several children nothing is chosen until
                    // the picker returns.
                    if (childUsers.size() == 1) {
                        LoginUser loginUser = childUsers.get(0);
                        selectedChildNameText.setText(loginUser.nickName);
                        selectedChildUserId = loginUser.userId;
                    }
                }
            }

            @Override
            public void onError(Integer errorNumber, String message) {
                // If the detail is missing, the whole page switches to error type 1. Otherwise the
                // page stays as it is and only a toast reports the network error.
                if (productDetail == null) {
                    errorLayout.setErrorType(1);
                }
                if (errorLayout.getErrorState() != 1) {
                    ToastHelper.showShortToast(getString(R.string.tip_network_error));
                }
            }
        });
    }

    /**
     * 加载服务商品详情
     */
    private void loadProductDetail() {
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        EmallApi emallApi = new EmallApi();
        emallApi.getServiceProductDetail(productId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null data in a successful response leaves the page in its prior state and
                // loads no children.
                ServiceProductDetailData data = ((ServiceProductDetailResponse) result).data;
                if (null != data) {
                    // The field is stored before loadChildren because that request reads
                    // productDetail.schoolId.
                    productDetail = data;
                    //加载孩子列表
                    loadChildren();
                    //显示商品详情
                    showProductDetail(productDetail);
                }
            }

            @Override
            public void onError(Integer errorNumber, String message) {
                errorLayout.setErrorType(1);
            }
        });
    }

    /**
     * 显示服务商品详情
     *
     * @param productDetail 服务商品详情
     */
    private void showProductDetail(ServiceProductDetailData productDetail) {
        if (null != productDetail) {
            orgNameText.setText(productDetail.orgName);
            schoolNameText.setText(productDetail.schoolName);
            // The placeholder and the error image are the same drawable, so a missing or failed
            // image looks like the loading state.
            Glide.with(getApplicationContext())
                    .load(productDetail.imgUrl)
                    .placeholder(R.drawable.emall_default_image)
                    .error(R.drawable.emall_default_image)
                    .into(serviceImage);
            serviceNameText.setText(productDetail.productName);
            // The price is concatenated as received, e.g. price 12.5 shows "¥ 12.5"; the pay bar
            // below repeats the same text.
            moneyText.setText("¥ " + productDetail.price);
            // The text is set even when one time is empty, but the check below then hides the row
            // and its divider. For example, an empty startTime hides both.
            serviceTimeText.setText(productDetail.startTime + "到" + productDetail.endTime);
            if (TextUtils.isEmpty(productDetail.startTime) || TextUtils.isEmpty(productDetail.endTime)) {
                serviceTimeLayout.setVisibility(View.GONE);
                serviceTimeDivider.setVisibility(View.GONE);
            }
            payMoneyText.setText("¥ " + productDetail.price);

            if (TextUtils.isEmpty(productDetail.bewrite)) {
                descriptionLayout.setVisibility(View.GONE);
            } else {
                WebViewHelper.loadRichText(productDetail.bewrite,webView);
            }
        }

        // Reached even when productDetail is null, so the page leaves its loading or error state
        // in every case.
        errorLayout.setErrorType(4);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rlSelectChild:
                Intent intent = new Intent(ServiceDetailActivity.this,
                        SearchChildListByIdActivity.class);
                // Without a loaded list only schoolId is sent, and the picker then calls
                // findChildrenBySchool itself rather than the special-sort endpoint.
                if (childLoaded) {
                    intent.putExtra("childList", childUsers);
                }
                intent.putExtra("schoolId", productDetail.schoolId);
                // Request code 2000 is the value onActivityResult matches to update the selected
                // child.
                startActivityForResult(intent, 2000);
                break;
            case R.id.rlPay:
                createOrder();
                break;
        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // The order needs a child, and selectedChildUserId is set only by the single-child
        // auto-pick or by a picker result.
        if (TextUtils.isEmpty(selectedChildUserId)) {
            ToastHelper.showShortToast("请先选择孩子");
            return;
        }

        // Both callbacks dismiss this dialog, checking isShowing first so a dialog that is already
        // closed is not dismissed again.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("提交中...");
        loadingDialog.show();

        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        EmallApi emallApi = new EmallApi();
        // The quantity is the literal "1" and the amount is the product price, so each order
        // covers one unit of the service for the chosen child.
        emallApi.createServiceOrder(productDetail.skuId, "1", productDetail.price, selectedChildUserId,
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        CreateOrderResultData createOrderResultData = ((CreateOrderResultResponse) result).data;
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // A null data in a successful response closes the dialog but opens no
                        // payment screen.
                        if (null != createOrderResultData) {//生成订单成功
                            Intent intent = new Intent(ServiceDetailActivity.this, EmallPayActivity.class);
                            intent.putExtra("orderNo", createOrderResultData.orderNo);
                            intent.putExtra("amountPayable", createOrderResultData.amountPayable);

                            // This is the same special-sort test as in loadChildren, so the pay
                            // screen receives sortId only for those sorts.
                            if (!TextUtils.isEmpty(sortId) && ProductTypeUtil.isSpecialSort(sortId)) {
                                intent.putExtra("sortId", sortId);
                            }

                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Integer errorNumber, String message) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The server's message is shown as is.
                        ToastHelper.showShortToast(message);
                    }
                });
    }

    @Override
    protected void onRequestServerFailed() {
        // The retry starts from the product detail, whose success path also reloads the children.
        loadProductDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked, not the result code. Any return that carries a
        // "loginUser" replaces the selection, while a plain back press gives null data and leaves
        // the selection unchanged.
        if (requestCode == 2000) {//切换孩子
            if (data != null) {
                LoginUser selectedChildUser = (LoginUser) data.getSerializableExtra("loginUser");
                if (selectedChildUser != null) {
                    selectedChildNameText.setText(selectedChildUser.nickName);
                    selectedChildUserId = selectedChildUser.userId;
                }
            }
        }
    }
}
