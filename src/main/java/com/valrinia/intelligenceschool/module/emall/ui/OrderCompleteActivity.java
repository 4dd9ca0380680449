/*
 * Shown after an order is placed. The back key is consumed and the back icon hidden, so the user
 * leaves only through its buttons. ProductTypeUtil.isServiceSort on the passed sortId decides
 * whether the evaluation button or the return-home button is shown. Each button starts
 * EmallHomeActivity or MainActivity with jumpType and order extras. The evaluation button first
 * asks the server for an evaluation URL and passes it on.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.ProductTypeUtil;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

/**
 * 描述：订单完成界面
 */
public class OrderCompleteActivity extends BaseBackActivity implements View.OnClickListener {

    private TextView viewOrderView;
    private TextView continueShoppingView;
    private TextView returnHomeView;
    private TextView servicePayViewOrderView;
    private TextView startEvaluateView;

    private String orderNo;
    private String sortId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_complete;
    }

    @Override
    protected void initView() {
        viewOrderView = (TextView) findView(R.id.tvViewOrder);
        continueShoppingView = (TextView) findView(R.id.tvContinueShopping);
        returnHomeView = (TextView) findView(R.id.tvReturnHome);
        servicePayViewOrderView = (TextView) findView(R.id.tvServicePayViewOrder);
        startEvaluateView = (TextView) findView(R.id.tvStartEvaluate);
    }

    @Override
    protected void initData() {
        tvCenter.setText("我的订单");
        errorLayout.setErrorType(4);
        orderNo = getIntent().getStringExtra("orderNo");
        sortId = getIntent().getStringExtra("sortId");
        // The back icon is hidden to match the consumed back key below.
        ivLeft.setVisibility(View.INVISIBLE);

        viewOrderView.setOnClickListener(this);
        continueShoppingView.setOnClickListener(this);
        returnHomeView.setOnClickListener(this);
        servicePayViewOrderView.setOnClickListener(this);
        startEvaluateView.setOnClickListener(this);

        // Only these two buttons change with the sort; the other three keep the visibility the
        // layout gives them.
        if (ProductTypeUtil.isServiceSort(sortId)) {
            returnHomeView.setVisibility(View.GONE);
            startEvaluateView.setVisibility(View.VISIBLE);
        } else {
            returnHomeView.setVisibility(View.VISIBLE);
            startEvaluateView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so this screen cannot be closed with it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The target defaults to EmallHomeActivity; the return-home and service-order cases
        // replace it with MainActivity.
        Intent intent = new Intent(this, EmallHomeActivity.class);
        switch (v.getId()) {
            case R.id.tvViewOrder:
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("jumpType", "type_view_order");
                startActivity(intent);
                break;
            case R.id.tvContinueShopping:
                intent.putExtra("jumpType", "type_continue_shopping");
                startActivity(intent);
                break;
            case R.id.tvReturnHome:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.tvServicePayViewOrder:
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("jumpType", "type_view_order");
                startActivity(intent);
                break;
            case R.id.tvStartEvaluate:
                requestEvaluate();
                break;
        }
    }

    private void requestEvaluate() {
        // A modal loading dialog is shown while the request runs and is dismissed in both
        // callbacks.
        final com.valrinia.intelligenceschool.widget.dialog.LoadingDialog loadingDialog = new com.valrinia.intelligenceschool.widget.dialog.LoadingDialog(this);
        loadingDialog.setMessage("请稍后");
        loadingDialog.show();
        new EmallApi().getEvaluationState(orderNo, new ApiCallback() {
            @Override
            public void onSuccess(Object retVal) {
                StringResponse stringResponse = (StringResponse) retVal;
                String evaluateUrl = stringResponse.data;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // MainActivity receives the order number, jumpType "0" and the URL; this screen is
                // not finished, and the URL is passed on even if it is empty.
                Intent intent = new Intent(OrderCompleteActivity.this, MainActivity.class);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("jumpType", "0");
                intent.putExtra("evaluateUrl", evaluateUrl);
                startActivity(intent);
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast(errorMessage);
            }
        });
    }
}
