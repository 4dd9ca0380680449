/*
 * Acts as the entry menu for campus payments: one text view leads to the card recharge list and
 * the other to the payment screen. Listeners are attached in initData, after initView has found
 * the views. onClick picks the target activity by view id, and each tap starts a new instance.
 */
package com.valrinia.intelligenceschool.module.schoolrecharge.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

/**
 * 校园缴费入口
 */

public class SchoolRechargeActivity extends BaseBackActivity implements View.OnClickListener {
    private TextView tvCardRecharge;
    private TextView tvPay;

    @Override
    protected void initView() {
        tvCardRecharge = findView(R.id.tvCardRecharge);
        tvPay = findView(R.id.tvPay);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.school_recharge);
        errorLayout.setErrorType(4);
        tvCardRecharge.setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shool_recharge;
    }

    @Override
    public void onClick(View v) {
        // Each branch starts a plain intent with no extras, so the target screens get no data from
        // here.
        switch (v.getId()) {
            case R.id.tvCardRecharge:
                //进入校园卡充值页面
                Intent rechargeIntent = new Intent(this, CardRechargeActivity.class);
                startActivity(rechargeIntent);
                break;
            case R.id.tvPay:
                //进入缴费界面
                Intent payIntent = new Intent(this, PayActivity.class);
                startActivity(payIntent);
                break;
        }
    }
}
