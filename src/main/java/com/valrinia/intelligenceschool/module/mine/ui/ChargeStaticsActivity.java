/*
 * Shows a charge statistics page: initData sets the title from a string resource and sets error
 * type 4, and no data is requested.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

/**
 * 功能描述：收费统计
 */

public class ChargeStaticsActivity extends BaseBackActivity {
    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.mine_charge_statics);
        errorLayout.setErrorType(4);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_statics;
    }

}
