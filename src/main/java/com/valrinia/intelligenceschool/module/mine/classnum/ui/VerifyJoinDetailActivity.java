/*
 * Shows the join review detail screen from its own layout; initView leaves all setup to the base
 * class, and initData sets the title and error layout type 4.
 */
package com.valrinia.intelligenceschool.module.mine.classnum.ui;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

public class VerifyJoinDetailActivity extends BaseBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_join_detail;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        tvCenter.setText("审核");
        errorLayout.setErrorType(4);
    }
}
