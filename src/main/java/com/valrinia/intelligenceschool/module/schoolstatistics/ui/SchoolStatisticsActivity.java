/*
 * Shows the enrolment statistics screen with a fixed title and the activity_school_statistics
 * layout, adding no behaviour of its own.
 */
package com.valrinia.intelligenceschool.module.schoolstatistics.ui;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

/**
 * 报名统计
 */
public class SchoolStatisticsActivity extends BaseBackActivity {
    @Override
    protected void initView() {
        // Defers to the base view setup, since this screen looks up no views itself.
        super.initView();
    }

    @Override
    protected void initData() {
        tvCenter.setText("报名统计");
        errorLayout.setErrorType(4);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_school_statistics;
    }
}
