/*
 * Lets the user type a recharge amount; on commit it shows the amount in a short toast and clears
 * the field, and this class sends no request. The layout and view ids are the same ones
 * PayActivity uses.
 */
package com.valrinia.intelligenceschool.module.schoolrecharge.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

/**
 * 充值界面
 */

public class RechargeActivity extends BaseBackActivity implements View.OnClickListener {
    private EditText etNum;
    private Button btnCommit;

    @Override
    protected void initView() {
        // These ids come from the layout shared with PayActivity, so renaming them there affects
        // both screens.
        etNum = findView(R.id.etNum);
        btnCommit = findView(R.id.btnCommit);
        btnCommit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.recharge);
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
                // The field is cleared after the toast, so a second tap with no new input shows
                // only the label.
                Toast.makeText(this, "充值金额:" + etNum.getText().toString(), Toast.LENGTH_SHORT).show();
                etNum.setText("");
                break;
        }
    }
}
