/*
 * Shows the campus card recharge screen: a pull-to-refresh list backed by a CardRechargeAdapter,
 * plus a button that opens RechargeActivity. The base activity takes the layout from getLayoutId.
 * initData uses the views that initView looked up, so initView has to run first.
 */
package com.valrinia.intelligenceschool.module.schoolrecharge.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.schoolrecharge.adapter.CardRechargeAdapter;
import com.valrinia.intelligenceschool.widget.refreshLayout.ListViewRefreshLayout;

/**
 * 校园卡充值界面
 */

public class CardRechargeActivity extends BaseBackActivity implements View.OnClickListener {
    private ListViewRefreshLayout refreshLayout;
    private ListView listView;
    private Button btnRecharge;

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        listView = findView(R.id.listView);
        btnRecharge = findView(R.id.btnRecharge);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.school_card_recharge);
        errorLayout.setErrorType(4);
        // The adapter is built with no arguments, so what the list shows comes only from the
        // adapter itself; nothing is passed in from this screen.
        CardRechargeAdapter adapter = new CardRechargeAdapter();
        listView.setAdapter(adapter);
        btnRecharge.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_recharge;
    }

    @Override
    public void onClick(View v) {
        // Only btnRecharge is registered with this listener, so any other id falls through the
        // switch with no action.
        switch (v.getId()) {
            case R.id.btnRecharge:
                //进入充值页面
                Intent intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
                break;
        }
    }
}
