/*
 * Lets the user type a payment amount; on commit it shows the amount in a short toast and clears
 * the field, and this class sends no request. It shares the activity_recharge_pay layout with
 * RechargeActivity and differs only in title and toast text.
 */
package com.valrinia.intelligenceschool.module.schoolrecharge.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

/**
 * 缴费界面
 */

public class PayActivity extends BaseBackActivity implements View.OnClickListener {
    private EditText etNum;
    private Button btnCommit;

    @Override
    protected void initView() {
        etNum = findView(R.id.etNum);
        btnCommit = findView(R.id.btnCommit);
        btnCommit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.school_pay);
        errorLayout.setErrorType(4);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_pay;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCommit:
                // The text is shown exactly as typed, with no parsing, so an empty field gives a
                // toast holding only the label.
                Toast.makeText(this, "缴费金额：" + etNum.getText().toString(), Toast.LENGTH_SHORT).show();
                etNum.setText("");
                break;
        }
    }
}
