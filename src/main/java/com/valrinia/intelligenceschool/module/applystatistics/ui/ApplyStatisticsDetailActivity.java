/*
 * Detail screen opened from the apply statistics list. It passes initView through to the base
 * class, titles itself "详情" and sets error type 4.
 */
package com.valrinia.intelligenceschool.module.applystatistics.ui;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

public class ApplyStatisticsDetailActivity extends BaseBackActivity {

  @Override protected void initView() {
    super.initView();
  }

  @Override protected void initData() {
    tvCenter.setText("详情");
    errorLayout.setErrorType(4);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_apply_statistics_detail;
  }
}
