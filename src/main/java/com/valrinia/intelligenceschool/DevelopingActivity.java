/*
 * Shows the "name" intent extra as the title-bar text and sets the inherited error layout to type
 * 4.
 */
package com.valrinia.intelligenceschool;

import com.valrinia.intelligenceschool.base.BaseBackActivity;

/**
 * 功能开发中页面，标题为传入的功能名称
 */
public class DevelopingActivity extends BaseBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_developing;
    }

    @Override
    protected void initData() {
        tvCenter.setText(getIntent().getStringExtra("name"));
        errorLayout.setErrorType(4);
    }
}
