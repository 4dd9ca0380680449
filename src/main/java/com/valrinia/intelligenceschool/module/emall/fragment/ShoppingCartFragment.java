/*
 * Loads the signed-in user's shopping cart from EmallApi and shows it as one flat list of items,
 * ordered and marked by shop, where the user can select items, edit quantities, delete items and
 * check out. onRefresh leads to loadCartData, and its result goes to showCartList, which refills
 * cartItems; the adapter shares that list and reports selection and quantity changes back through
 * callbacks. The title's right button toggles editMode: entering copies num into tempNum, and
 * saving sends every tempNum to the server, copying it back into num on success. Checkout sends
 * selectedItems, all from one shop, to SubmitOrderActivity. A cart-change broadcast or a retry
 * reloads the list, but refresh is refused while editing.
 */
package com.valrinia.intelligenceschool.module.emall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.emall.ShopCartBean;
import com.valrinia.intelligenceschool.entity.emall.shopcart.ShopCartItemData;
import com.valrinia.intelligenceschool.entity.emall.shopcart.ShopCartListResponse;
import com.valrinia.intelligenceschool.entity.emall.shopcart.ShopCartProductData;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitProductData;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.module.emall.adapter.ShopCartAdapter;
import com.valrinia.intelligenceschool.module.emall.ui.ProductDetailActivity;
import com.valrinia.intelligenceschool.module.emall.ui.SubmitOrderActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Built in initData over the same cartItems list object, so changes to cartItems reach the
     * screen through the notify calls or setCartItems.
     */
    private ShopCartAdapter cartAdapter;

    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout errorLayout;
    private RecyclerView cartRecyclerView;
    private LinearLayout allSelectLayout;
    private ImageView allSelectIcon;
    private TextView allSelectText;
    /**
     * In edit mode this button is hidden and deleteButton is shown instead; outside edit mode it
     * is the reverse.
     */
    private TextView payButton; //可充当结算按钮
    private TextView deleteButton;
    private LinearLayout totalPriceLayout;
    private TextView totalLabel;
    private LinearLayout totalPriceContainer;
    private TextView totalPriceText;
    private TextView freightText;


    /**
     * Flat list of every cart item across all shops, in the server's shop order;
     * markShopFirstItems must be rerun after each change so the first item of each shop is marked.
     */
    private List<ShopCartBean.CartlistBean> cartItems = new ArrayList<>();
    private boolean allSelected;
    /**
     * Rebuilt by the onSelect callback and cleared after a delete; pay and delete act on this list.
     */
    private ArrayList<ShopCartBean.CartlistBean> selectedItems = new ArrayList<>();
    /**
     * True between pressing Edit and Save, or until a delete empties the cart; onRefresh refuses
     * to reload while it is set so unsaved tempNum values are not overwritten.
     */
    private boolean editMode = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set equal to selectedPrice after each recompute and zeroed after a delete; the shown code
     * does not read it otherwise.
     */
    private float totalPrice;
    /**
     * Sum of price times num over selected items, rebuilt from zero in the onSelect callback; it
     * uses num, not the edited tempNum.
     */
    private float selectedPrice = 0.0F;
    private int selectedCount = 0;

    /**
     * Registered in initViews and unregistered in onDestroy; any matching broadcast triggers
     * onRefresh.
     */
    private CartDataReceiver cartReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shopping_cart;
    }

    @Override
    protected void initViews(View view) {
        leftIcon = (ImageView) findView(R.id.ivLeft);
        titleText = (TextView) findView(R.id.tvTitle);
        rightText = (TextView) findView(R.id.tvRight);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        errorLayout = (EmptyLayout) findView(R.id.errorLayout);
        cartRecyclerView = (RecyclerView) findView(R.id.recyclerViewShopCart);
        allSelectLayout = (LinearLayout) findView(R.id.llShopCartAllSelect);
        allSelectIcon = (ImageView) findView(R.id.ivShopCartAllSelect);
        allSelectText = (TextView) findView(R.id.tvShopCartAllSelect);
        payButton = (TextView) findView(R.id.tvPay);
        deleteButton = (TextView) findView(R.id.tvDelete);
        totalPriceLayout = (LinearLayout) findView(R.id.rlShopCartTotalPrice);
        totalLabel = (TextView) findView(R.id.tvTotalLabel);
        totalPriceContainer = (LinearLayout) findView(R.id.llShopCartTotalPrice);
        totalPriceText = (TextView) findView(R.id.tvShopCartTotalPrice);
        freightText = (TextView) findView(R.id.tvFreight);



        //注册广播
        cartReceiver = new CartDataReceiver();
        IntentFilter filter = new IntentFilter("action_shopping_cart_data_change");
        // The permission argument means only broadcasters holding that permission are delivered to
        // this receiver.
        getActivity().registerReceiver(cartReceiver, filter,"com.eleeda.define.permission.broadcast.receiver", null);

        // A tap on the error layout retries only when it is in state 1, the state loadCartData
        // sets on failure; it switches to state 2 before reloading.
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(errorLayout.getErrorState() == 1){
                    errorLayout.setErrorType(2);
                    retryLoad();
                }
            }
        });
    }

    @Override
    protected void initData() {
        initStatusBar();
        titleText.setText("购物车");
        rightText.setText("编辑");
        rightText.setOnClickListener(this);
        // The Edit button stays hidden until showCartList has at least one item to show.
        rightText.setVisibility(View.INVISIBLE);
        leftIcon.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        deleteButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        cartAdapter = new ShopCartAdapter(getActivity(), cartItems);
        cartAdapter.setOnProductClickListener(new ShopCartAdapter.OnProductClickListener() {
            @Override
            public void onProductClick(View view, String productId) {
                if(!TextUtils.isEmpty(productId)){
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                }
            }
        });
        cartRecyclerView.setAdapter(cartAdapter);
        ((SimpleItemAnimator) cartRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        cartAdapter.setOnQuantityChangeListener(new ShopCartAdapter.OnQuantityChangeListener() {
            @Override
            public void onQuantityChange(int num, int position) {
                // A change that arrives while the list scrolls or computes layout is dropped,
                // because calling notifyItemChanged during layout makes RecyclerView throw
                // IllegalStateException. Only tempNum is written, so the confirmed num stays
                // intact until a save succeeds.
                if(cartRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                        && !cartRecyclerView.isComputingLayout()){
                    cartItems.get(position).setTempNum(num);
                    cartAdapter.notifyItemChanged(position);
                }
            }
        });
        cartAdapter.setOnSelectListener(new ShopCartAdapter.OnSelectListener() {
            @Override
            public void onSelect(boolean isSelected, int pos) {
                // The flag passed in becomes allSelected and picks the all-select icon, then every
                // total is recomputed from scratch over all items.
                allSelected = isSelected;
                if (isSelected){
                    getResources().getDrawable(R.drawable.emall_location_select);
                    allSelectIcon.setImageResource(R.drawable.emall_location_select);
                }else {
                    getResources().getDrawable(R.drawable.emall_location_default);
                    allSelectIcon.setImageResource(R.drawable.emall_location_default);
                }
                selectedPrice =0;
                selectedCount =0;
                totalPrice =0;
                selectedItems.clear();
                for (int i = 0; i < cartItems.size(); i++) {
                    if(cartItems.get(i).getIsSelect()){
                        // BigDecimal is used to add price times num without float rounding on each
                        // step; for example, a running 0 with an item priced 12.5 and num 2 gives
                        // 25.0, and a second item priced 3.1 with num 1 gives 28.1. Only the final
                        // sum is converted back to float.
                        BigDecimal temp = new BigDecimal("" + selectedPrice);
                        selectedPrice = temp.add(new BigDecimal(cartItems.get(i).getPrice())
                                .multiply(new BigDecimal("" + cartItems.get(i).getNum())))
                                .floatValue();
                        selectedCount++;
                        selectedItems.add(cartItems.get(i));
                    }
                }
                totalPrice = selectedPrice;
                // The label updates are posted to the main looper so they run after the adapter
                // callback returns.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        totalPriceText.setText("¥ " + selectedPrice);
                        payButton.setText("结算(" + selectedCount + ")");
                    }
                });
            }
        });
        allSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling sets both the item flag and the shop flag on every item so item and
                // shop checkboxes agree, then the whole list is redrawn.
                allSelected = !allSelected;
                if (allSelected){
                    allSelectIcon.setImageResource(R.drawable.emall_location_select);
                    for (int i = 0; i < cartItems.size(); i++) {
                        cartItems.get(i).setSelect(true);
                        cartItems.get(i).setShopSelect(true);
                    }
                }else {
                    allSelectIcon.setImageResource(R.drawable.emall_location_default);
                    for (int i = 0; i < cartItems.size(); i++) {
                        cartItems.get(i).setSelect(false);
                        cartItems.get(i).setShopSelect(false);
                    }
                }
                cartAdapter.notifyDataSetChanged();
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // Starts the first load as soon as the views are set up.
        onRefresh();
    }


    private void initStatusBar() {
        View statusBarView = findView(R.id.statusBarView);
        // Below API 19 (KitKat) the status bar placeholder view is hidden.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            statusBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the given cartId and quantity pairs to the server, and does nothing unless the user
     * session is initialized. On success every item's tempNum becomes its num, so the new
     * quantities count toward prices from then on. On failure with items present, a toast is shown
     * and num keeps its old value.
     */
    private void syncCartNumbers(ArrayList<ShopCartProductData> cartItems) {
        if(UserSession.getInstance().isInitialized()) {
            EmallApi emallApi = new EmallApi();
            emallApi.updateShopCart(cartItems, new ApiCallback() {
                @Override
                public void onSuccess(Object obj) {
                    CommonResponse commonResponse = (CommonResponse) obj;
                    for(ShopCartBean.CartlistBean item: ShoppingCartFragment.this.cartItems){
                        item.setNum(item.getTempNum());
                    }
                    markShopFirstItems(ShoppingCartFragment.this.cartItems);
                    cartAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Integer status, String errorMessage) {
                    if(ShoppingCartFragment.this.cartItems != null && ShoppingCartFragment.this.cartItems.size() == 0){
                        markShopFirstItems(ShoppingCartFragment.this.cartItems);
                        cartAdapter.notifyDataSetChanged();
                        errorLayout.setErrorType(3);
                    }else{
                        ToastHelper.showShortToast("网络请求失败");
                    }
                }
            });
        }
    }

    /**
     * Marks shop group starts in list order: the first item gets 1, and each later item gets 2
     * when its shop id, compared with == to the previous item's, is equal, and 1 otherwise. For
     * shops A, A, B this gives 1, 2, 1. An empty list is left untouched.
     */
    public static void markShopFirstItems(List<ShopCartBean.CartlistBean> cartlists){
        if(cartlists.size() > 0){
            cartlists.get(0).setIsFirst(1);
            for(int i = 1; i < cartlists.size(); i++){
                if(cartlists.get(i).getShopId() == cartlists.get(i-1).getShopId()){
                    cartlists.get(i).setIsFirst(2);
                }else{
                    cartlists.get(i).setIsFirst(1);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ivLeft) {
            getActivity().finish();

        } else if (i == R.id.tvDelete) {
            confirmDelete();

        } else if (i == R.id.tvPay) {
            // Checkout needs at least one selected item, and all selected items must share the
            // first item's shop id; otherwise a toast is shown instead of opening the order
            // screen.
            boolean sameShop = true;
            if (selectedItems != null && selectedItems.size() > 0) {
                String commonShopId = selectedItems.get(0).getShopId();
                for (ShopCartBean.CartlistBean item : selectedItems) {
                    if (!item.getShopId().equals(commonShopId)) {
                        sameShop = false;
                    }
                }
                if (!sameShop) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showShortToast("所选商品来自不同商家，请分别下单");
                        }
                    });

                } else {
                    openSubmitOrder();
                }
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortToast("您还没选择商品");
                    }
                });
            }
        } else if (i == R.id.tvRight) {
            // The button's current text is the state: the Edit label enters edit mode and the Save
            // label leaves it.
            if ("编辑".equals(rightText.getText().toString())) {
                rightText.setText("保存");
                //backup
                backupNums();
                editMode = true;
                totalPriceContainer.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                cartAdapter.setCartItems(cartItems, editMode);

            } else if ("保存".equals(rightText.getText().toString())) {
                rightText.setText("编辑");
                editMode = false;
                totalPriceContainer.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                payButton.setVisibility(View.VISIBLE);

                // Builds one cartId and tempNum pair for every item, selected or not, and sends
                // them in a single update.
                ArrayList<ShopCartProductData> cartItems = new ArrayList<>();
                for (ShopCartBean.CartlistBean item : ShoppingCartFragment.this.cartItems) {
                    cartItems.add(new ShopCartProductData(item.getCartId(), "" + item.getTempNum()));
                }

                if (cartItems != null && cartItems.size() > 0) {
                    syncCartNumbers(cartItems);
                } else {
                    errorLayout.setErrorType(3);
                }

                cartAdapter.setCartItems(ShoppingCartFragment.this.cartItems, editMode);
            }
        }

    }

    /**
     * Copies each selected item into a SubmitProductData, with shop id as orgId and num as a
     * string, and passes the whole list to SubmitOrderActivity under the submitProductDatas extra.
     */
    private void openSubmitOrder() {
        ArrayList<SubmitProductData> submitProductDatas = new ArrayList<>();
        for(ShopCartBean.CartlistBean item: selectedItems) {
            SubmitProductData command = new SubmitProductData();
            command.orgId = item.getShopId();
            command.skuId = item.getSkuId();
            command.num = "" + item.getNum();
            command.orgName = item.getShopName();
            command.price = item.getPrice();
            command.productId = item.getProductId();
            command.productName = item.getProductName();
            command.skuValues = item.getSkuValues();
            command.imgUrl = item.getDefaultPic();
            submitProductDatas.add(command);
        }

        Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
        intent.putExtra("submitProductDatas", submitProductDatas);
        startActivity(intent);
    }

    private void backupNums() {
        if(cartItems != null){
            for(ShopCartBean.CartlistBean item: cartItems){
                item.setTempNum(item.getNum());
            }
        }
    }

    /**
     * Asks for confirmation first; only the confirm button runs deleteSelected, and cancel just
     * closes the dialog.
     */
    private void confirmDelete() {
        CustomDialog.Builder builder = DialogHelper.createWithConfirmAndCancel(getActivity(), "您确认删除选中商品吗?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setTitle("确认删除");
        builder.create().show();
    }

    /**
     * Deletes every item in selectedItems by cartId in one request, showing a loading dialog until
     * the reply arrives. Does nothing unless the user session is initialized.
     */
    private void deleteSelected() {
        if(UserSession.getInstance().isInitialized()){
            ArrayList<ShopCartProductData> batchDeleteParams = new ArrayList<>();
            for(ShopCartBean.CartlistBean item: selectedItems){
                batchDeleteParams.add(new ShopCartProductData(item.getCartId()));
            }

            final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setMessage("删除中...");
            loadingDialog.show();

            EmallApi emallApi = new EmallApi();
            emallApi.deleteShopCartItems(batchDeleteParams, new ApiCallback() {
                @Override
                public void onSuccess(Object obj) {
                    CommonResponse commonResponse = (CommonResponse) obj;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // On success the deleted items are removed locally, and the selection and
                    // totals are reset to zero, because the adapter's onSelect may not run again
                    // to rebuild them.
                    cartItems.removeAll(selectedItems);
                    selectedItems.clear();
                    selectedPrice = 0;
                    selectedCount = 0;
                    totalPrice = 0;
                    totalPriceText.setText("¥ " + selectedPrice);
                    payButton.setText("结算(" + selectedCount + ")");
                    markShopFirstItems(cartItems);
                    cartAdapter.notifyDataSetChanged();

                    // When the delete empties the cart, edit mode ends, the bottom bar returns to
                    // checkout, the Edit button is hidden, and the error layout goes to state 3,
                    // the same state used for an empty cart after a load.
                    if(cartItems.size() == 0){
                        editMode = false;
                        totalPriceContainer.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                        payButton.setVisibility(View.VISIBLE);

                        ArrayList<ShopCartProductData> cartItems = new ArrayList<>();
                        for (ShopCartBean.CartlistBean item : ShoppingCartFragment.this.cartItems) {
                            cartItems.add(new ShopCartProductData(item.getCartId(), "" + item.getTempNum()));
                        }

                        if (cartItems != null && cartItems.size() > 0) {
                            syncCartNumbers(cartItems);
                        } else {
                            errorLayout.setErrorType(3);
                        }
                        cartAdapter.setCartItems(ShoppingCartFragment.this.cartItems, editMode);

                        rightText.setVisibility(View.INVISIBLE);
                        errorLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer status, String errorMessage) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // With items still in the cart, a failed delete only shows a toast and the
                    // list stays as it was.
                    if(cartItems != null && cartItems.size() == 0){
                        cartItems.removeAll(selectedItems);
                        markShopFirstItems(cartItems);
                        cartAdapter.notifyDataSetChanged();

                        errorLayout.setErrorType(3);

                    }else{
                        ToastHelper.showShortToast("网络请求失败");
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // While editing, a pull to refresh is refused and its spinner is stopped at once.
        if(editMode){
            ToastHelper.showShortToast("对不起，编辑未完成无法刷新");
            refreshLayout.setRefreshing(false);

        }else{
            // The spinner and load are posted to the current thread's looper so they run after the
            // current message, including the first call from initData.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    loadCartData();
                }
            });
        }
    }

    /**
     * Fetches the cart and shows it, and does nothing unless the user session is initialized. With
     * a non-empty list it calls showCartList; with an empty list it sets state 3 and hides the
     * Edit button; with a null list it only stops the spinner. On error it shows the message and
     * sets state 1, which makes the error layout retry on tap.
     */
    private void loadCartData() {
        if(UserSession.getInstance().isInitialized()) {
            EmallApi emallApi = new EmallApi();
            emallApi.getShopCartList(new ApiCallback() {
                @Override
                public void onSuccess(Object obj) {
                    ShopCartListResponse cartListResponse = (ShopCartListResponse) obj;
                    List<ShopCartItemData> data = cartListResponse.data;
                    refreshLayout.setRefreshing(false);
                    if (data != null) {
                        if (data.size() > 0) {
                            showCartList(data);
                        }else {
                            errorLayout.setErrorType(3);
                            rightText.setVisibility(View.INVISIBLE);
                        }

                    }
                }

                @Override
                public void onError(Integer status, String errorMessage) {
                    ToastHelper.showShortToast(errorMessage);
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    errorLayout.setErrorType(1);

                }
            });
        }

    }

    /**
     * Flattens the per-shop response into cartItems, copying each shop's orgId and orgName onto
     * each of its items; shops with a null list are skipped. Integer.parseInt throws
     * NumberFormatException if an item's num is not a whole number.
     */
    private void showCartList(List<ShopCartItemData> data) {
        cartItems.clear();
        for(ShopCartItemData shop: data){
            if(shop.list != null){
                for(ShopCartProductData item: shop.list){
                    ShopCartBean.CartlistBean cartBean = new ShopCartBean.CartlistBean();
                    cartBean.setCartId(item.cartId);
                    cartBean.setShopId(shop.orgId);
                    cartBean.setShopName(shop.orgName);
                    cartBean.setProductId(item.productId);
                    cartBean.setProductName(item.productName);
                    cartBean.setPrice(item.price);
                    cartBean.setDefaultPic(item.imgUrl);
                    cartBean.setNum(Integer.parseInt(item.num));
                    cartBean.setSkuValues(item.skuValues);
                    cartBean.setSkuId(item.skuId);
                    cartItems.add(cartBean);
                }
            }
        }
        markShopFirstItems(cartItems);
        // Resets the adapter to normal mode and clears editMode, because a reload replaces any
        // quantities being edited.
        cartAdapter.setCartItems(cartItems, false);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("编辑");
        editMode = false;
        // State 4 is set once the list has items to show.
        errorLayout.setErrorType(4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(cartReceiver != null){
            getActivity().unregisterReceiver(cartReceiver);
        }
    }

    /**
     * Called from the error layout's tap handler; it reloads through the same path as a pull to
     * refresh, so it is also refused in edit mode.
     */
    protected void retryLoad() {
        onRefresh();
    }



    /**
     * Inner class so onReceive can call the fragment's onRefresh directly.
     */
    class CartDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    }
}
