/*
 * Shows one product, fetched by the productId extra, and turns the user's choice of spec and
 * quantity into a cart addition or an order. initView sets up the widgets and starts two
 * independent requests, one for the product detail and one for the cart count. The detail is
 * stored in productDetail and rendered, and showSkus builds one text view per spec and selects the
 * first. selectedSku, set only through selectSku, gates both actions: addToShopCart posts the spec
 * and quantity and broadcasts a cart change, while buyNow packs them into a SubmitProductData and
 * opens SubmitOrderActivity.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseEmallBackActivity;
import com.valrinia.intelligenceschool.entity.emall.ProductDetailData;
import com.valrinia.intelligenceschool.entity.emall.ProductDetailResponse;
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.entity.emall.product_detail.ProductFeatureData;
import com.valrinia.intelligenceschool.entity.emall.product_detail.ProductImageData;
import com.valrinia.intelligenceschool.entity.emall.product_detail.ProductSkuData;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitProductData;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.CustomWebViewClient;
import com.valrinia.intelligenceschool.widget.FlowLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.WebViewHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.emall.EmallChooseQuantityLayout;
import com.valrinia.intelligenceschool.widget.emall.banner.BannerImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情界面：图片、价格、规格、数量、属性和图文详情，可加入购物车或立即购买
 */
public class ProductDetailActivity extends BaseEmallBackActivity implements View.OnClickListener {

    private Banner banner;
    private TextView productNameText;
    private TextView priceText;
    private TextView marketPriceText;
    private TextView saleNumText;
    private TextView fareText;
    private TextView orgNameText;
    private FlowLayout skuLayout;
    private EmallChooseQuantityLayout quantityLayout;
    private LinearLayout featuresLayout;
    private WebView webView;
    private RelativeLayout shopCartLayout;
    private TextView cartCountText;
    private TextView addShopCartText;
    private TextView buyNowText;

    /**
     * 商品编号
     */
    private String productId;
    /**
     * 商品详情
     */
    private ProductDetailData productDetail;
    /**
     * 当前选择的规格
     */
    private ProductSkuData selectedSku;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void initData() {
        // BaseEmallBackActivity calls initData before initView, so only the extra is read here.
        productId = getIntent().getStringExtra("productId");
    }

    @Override
    protected void initView() {
        banner = findView(R.id.banner);
        productNameText = findView(R.id.tvProductName);
        priceText = findView(R.id.tvProductPrice);
        marketPriceText = findView(R.id.tvMarketPrice);
        saleNumText = findView(R.id.tvSaleNum);
        fareText = findView(R.id.tvFare);
        orgNameText = findView(R.id.tvOrgName);
        skuLayout = findView(R.id.flSku);
        quantityLayout = findView(R.id.ecqlCount);
        featuresLayout = findView(R.id.llFeatures);
        webView = findView(R.id.webViewProductDetail);
        shopCartLayout = findView(R.id.rlShopCart);
        cartCountText = findView(R.id.tvCartCount);
        addShopCartText = findView(R.id.tvAddShopCart);
        buyNowText = findView(R.id.tvBuyNow);

        tvTitle.setText("商品详情");
        // setFlags replaces the paint's existing flags with strike-through plus anti-aliasing, so
        // the market price is drawn crossed out.
        marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        banner.setImageLoader(new BannerImageLoader());
        // The web view is configured once here; showProductDetail only loads rich text into it.
        WebViewHelper.configureWebView(this, webView);
        webView.setWebViewClient(new CustomWebViewClient(this));

        // The stepper reports count changes here. Only the two limit values produce a toast;
        // normal counts are read later through getCount.
        quantityLayout.setOnEditClickListener(new EmallChooseQuantityLayout.QuantityChangeListener() {
            @Override
            public void onQuantityChanged(int count, int id) {
                // -1 and -2 are the stepper's limits, 1 to 999.
                if (count == -1) {
                    ToastHelper.showShortToast("选择的商品数量必须大于等于1");
                } else if (count == -2) {
                    ToastHelper.showShortToast("选择的商品数量必须小于1000");
                }
            }
        });
        shopCartLayout.setOnClickListener(this);
        addShopCartText.setOnClickListener(this);
        buyNowText.setOnClickListener(this);

        // The two loads run independently, so the cart badge can update before or after the detail
        // arrives.
        loadProductDetail();
        loadShopCartCount();
    }

    @Override
    protected void onRequestServerFailed() {
        // A retry after a failed request reloads only the product detail, not the cart badge.
        loadProductDetail();
    }

    /**
     * 加载商品详情
     */
    private void loadProductDetail() {
        // Without an initialized session nothing is requested and the page keeps its initial
        // views.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        new EmallApi().getProductDetail(productId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The cast assumes getProductDetail delivers a ProductDetailResponse.
                ProductDetailData data = ((ProductDetailResponse) result).data;
                if (data != null) {
                    // productDetail must be assigned before showProductDetail runs, because
                    // selectSku, reached through showSkus, reads productDetail.skuList.
                    productDetail = data;
                    showProductDetail(data);
                }
                // This also runs when data is null, so such a response updates the error layout
                // the same way as a full one, while the views and productDetail stay as they were.
                errorLayout.setErrorType(4);
            }

            @Override
            public void onError(Integer code, String message) {
                // Only a page with nothing shown yet switches to the retry state.
                if (productDetail == null) {
                    // productDetail tells whether anything has been shown yet; a failed reload
                    // after a successful one only shows a toast.
                    errorLayout.setErrorType(1);
                } else {
                    ToastHelper.showShortToast(message);
                }
            }
        });
    }

    /**
     * 加载购物车中的商品数量
     */
    private void loadShopCartCount() {
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        new EmallApi().getShopCartCount(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The count arrives as a string and is shown without parsing, so a server value of
                // "12" appears on the badge as 12.
                String count = ((StringResponse) result).data;
                // "0" or nothing hides the badge.
                if (TextUtils.isEmpty(count) || "0".equals(count)) {
                    cartCountText.setVisibility(View.GONE);
                } else {
                    cartCountText.setVisibility(View.VISIBLE);
                    cartCountText.setText(count);
                }
            }

            // A failed count request is ignored and leaves the badge as it was.
            @Override
            public void onError(Integer code, String message) {
            }
        });
    }

    /**
     * 显示商品详情
     */
    private void showProductDetail(ProductDetailData data) {
        //图片：图片列表为空时显示主图
        List<String> images = new ArrayList<>();
        // Example: an imageList with two entries gives a two-page banner and mainImg is ignored. A
        // null or empty list with a non-empty mainImg gives a single page, and with neither the
        // banner gets an empty list.
        if (data.imageList != null) {
            for (ProductImageData image : data.imageList) {
                // Each entry's imgUrl is added as it is, with no check for empty values.
                images.add(image.imgUrl);
            }
        }
        if (images.isEmpty() && !TextUtils.isEmpty(data.mainImg)) {
            images.add(data.mainImg);
        }
        banner.setImages(images);
        banner.start();

        productNameText.setText(data.productName);
        // This base price is shown only until a spec is selected; when the product has no specs it
        // stays.
        priceText.setText("¥ " + data.basisPrice);
        // An empty or null marketPrice hides the crossed-out price, so no bare currency sign is
        // shown.
        if (TextUtils.isEmpty(data.marketPrice)) {
            marketPriceText.setVisibility(View.GONE);
        } else {
            marketPriceText.setVisibility(View.VISIBLE);
            marketPriceText.setText("¥ " + data.marketPrice);
        }
        saleNumText.setText("已售 " + data.saleNum);
        // Only the exact string "0" reads as free, as on the order screens.
        if ("0".equals(data.fare)) {
            fareText.setText("运费：免费");
        } else {
            // Any other value, such as "0.00" or "5", is printed after the currency sign.
            fareText.setText("运费：¥ " + data.fare);
        }
        orgNameText.setText(data.orgName);

        showSkus(data.skuList);
        showFeatures(data.featureList);

        // An empty bewrite hides the web view instead of loading blank content.
        if (TextUtils.isEmpty(data.bewrite)) {
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
            WebViewHelper.loadRichText(data.bewrite, webView);
        }
    }

    /**
     * 规格列表，默认选中第一个
     */
    private void showSkus(ArrayList<ProductSkuData> skus) {
        // Clearing the views and selectedSku first means a reload never keeps a spec selected from
        // the previous response.
        skuLayout.removeAllViews();
        selectedSku = null;
        // With no spec list, selectedSku stays null, so both add to cart and buy now refuse with a
        // toast.
        if (skus == null) {
            return;
        }
        for (final ProductSkuData sku : skus) {
            TextView skuText = new TextView(this);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins and padding are raw pixel values, so their size on screen varies with screen
            // density.
            params.rightMargin = 20;
            params.bottomMargin = 20;
            skuText.setLayoutParams(params);
            skuText.setPadding(20, 10, 20, 10);
            skuText.setText(sku.skuValues);
            // Each listener captures its own sku, so a tap selects the spec at that position.
            skuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSku(sku);
                }
            });
            skuLayout.addView(skuText);
        }
        // An empty list adds no views and leaves selectedSku null.
        if (!skus.isEmpty()) {
            selectSku(skus.get(0));
        }
    }

    /**
     * Shows the chosen spec's price and recolors every spec view. It relies on skuLayout's
     * children matching productDetail.skuList in order and count, which holds because showSkus
     * builds them from that list right after productDetail is set. The == identity check marks
     * exactly one view when the list entries are distinct objects.
     */
    private void selectSku(ProductSkuData sku) {
        selectedSku = sku;
        // The selected sku's price replaces the base price.
        priceText.setText("¥ " + sku.price);
        for (int i = 0; i < skuLayout.getChildCount(); i++) {
            TextView skuText = (TextView) skuLayout.getChildAt(i);
            boolean selected = productDetail.skuList.get(i) == sku;
            skuText.setSelected(selected);
            // The selected spec's text turns dark green and all the others turn black.
            skuText.setTextColor(ContextCompat.getColor(this, selected ? R.color.emall_dark_green : R.color.text_black));
        }
    }

    private void showFeatures(ArrayList<ProductFeatureData> features) {
        // Features are rebuilt on each load; a null list leaves the section empty.
        featuresLayout.removeAllViews();
        if (features == null) {
            return;
        }
        for (ProductFeatureData feature : features) {
            TextView featureText = new TextView(this);
            featureText.setPadding(0, 6, 0, 6);
            featureText.setTextColor(ContextCompat.getColor(this, R.color.text_gray_dark));
            // Each feature becomes one line in the form "name：value".
            featureText.setText(feature.name + "：" + feature.value);
            featuresLayout.addView(featureText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlShopCart:
                // If EmallHomeActivity is already in the task, CLEAR_TOP with SINGLE_TOP finishes
                // the activities above it and hands this intent to the existing instance through
                // onNewIntent, which opens the cart tab. Otherwise a new instance reads the intent
                // in initData.
                Intent cartIntent = new Intent(this, EmallHomeActivity.class);
                cartIntent.putExtra("jumpType", "type_shopping_cart");
                cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(cartIntent);
                break;
            case R.id.tvAddShopCart:
                addToShopCart();
                break;
            case R.id.tvBuyNow:
                buyNow();
                break;
        }
    }

    /**
     * 加入购物车，成功后通知购物车刷新并更新数量
     */
    private void addToShopCart() {
        // The spec check comes before the session check, so a missing spec is reported even
        // without a session.
        if (selectedSku == null) {
            ToastHelper.showShortToast("请选择商品规格");
            return;
        }
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("请稍后");
        loadingDialog.show();
        // The quantity is sent as a decimal string; for example, a count of 3 becomes "3".
        new EmallApi().addToShopCart(selectedSku.skuId, "" + quantityLayout.getCount(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast("已加入购物车");
                // Receivers listening for the cart-change action can reload; sending with a
                // permission reaches only receivers that hold it.
                sendBroadcast(new Intent("action_shopping_cart_data_change"), "com.eleeda.define.permission.broadcast.receiver");
                // The badge is refreshed from the server instead of being incremented locally.
                loadShopCartCount();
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
     * 立即购买：以当前规格和数量进入结算
     */
    private void buyNow() {
        // selectedSku is non-null only after a successful detail load, so when this check passes
        // productDetail is also set.
        if (selectedSku == null) {
            ToastHelper.showShortToast("请选择商品规格");
            return;
        }
        // One SubmitProductData is built from product-level fields taken from productDetail,
        // spec-level fields from selectedSku and the chosen quantity.
        SubmitProductData product = new SubmitProductData();
        product.orgId = productDetail.orgId;
        product.orgName = productDetail.orgName;
        product.productId = productId;
        product.productName = productDetail.productName;
        // The item carries mainImg, not any of the banner images.
        product.imgUrl = productDetail.mainImg;
        product.skuId = selectedSku.skuId;
        product.skuValues = selectedSku.skuValues;
        product.price = selectedSku.price;
        product.num = "" + quantityLayout.getCount();
        // putExtra takes the ArrayList as a Serializable, so SubmitProductData must be
        // serializable as well; here the list holds a single entry.
        ArrayList<SubmitProductData> submitProductDatas = new ArrayList<>();
        submitProductDatas.add(product);

        Intent intent = new Intent(this, SubmitOrderActivity.class);
        intent.putExtra("submitProductDatas", submitProductDatas);
        startActivity(intent);
    }
}
