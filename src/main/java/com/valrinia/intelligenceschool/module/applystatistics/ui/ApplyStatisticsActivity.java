/*
 * Shows the apply statistics screen. initView binds a round progress view, two counter text views
 * and a ListView. initData sets the title, sets the error layout to type 4, and attaches an
 * ApplyStatisticsAdapter that is built with no data arguments. Tapping any row opens
 * ApplyStatisticsDetailActivity with no extras. The tapped position and id are ignored, so every
 * row leads to the same screen.
 */
package com.valrinia.intelligenceschool.module.applystatistics.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.applystatistics.adapter.ApplyStatisticsAdapter;
import com.valrinia.intelligenceschool.widget.roundprogress.RoundProgress;

public class ApplyStatisticsActivity extends BaseBackActivity {

  private RoundProgress roundProgress;
  private TextView clickPersonNum;
  private TextView payAndApplyPersonNum;
  private ListView listView;

  @Override protected void initView() {
    roundProgress = findView(R.id.roundProgress);
    clickPersonNum = findView(R.id.tvClickPersonNum);
    payAndApplyPersonNum = findView(R.id.tvPayAndApplyPersonNum);
    listView = findView(R.id.listView);
  }

  @Override protected void initData() {
    tvCenter.setText(R.string.apply_statistics);
    errorLayout.setErrorType(4);
    ApplyStatisticsAdapter adapter = new ApplyStatisticsAdapter();
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(ApplyStatisticsActivity.this, ApplyStatisticsDetailActivity.class);
        startActivity(intent);
      }
    });
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_apply_statistics;
  }
}
