/*
 * Hosts the mall's bottom-tab screen and sends incoming jump requests to the right tab. initData
 * wires EmallMainFragment to the flEmallContent container and then runs handleJump on the launch
 * intent. handleJump also runs whenever an existing instance receives a new intent through
 * onNewIntent.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.Intent;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseContentActivity;
import com.valrinia.intelligenceschool.listener.OnNavigationListener;
import com.valrinia.intelligenceschool.module.emall.EmallMainFragment;
import com.valrinia.intelligenceschool.module.main.NavigationButton;

/**
 * 共育商城首页：底部栏切换商城首页、购物车、个人中心
 */
public class EmallHomeActivity extends BaseContentActivity implements OnNavigationListener {

    /**
     * Tab bar looked up in initView; every tab switch in handleJump goes through it.
     */
    private EmallMainFragment emallMainFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emall_home;
    }

    @Override
    protected void initView() {
        emallMainFragment = findView(R.id.emallMainFragment);
    }

    @Override
    protected void initData() {
        emallMainFragment.setup(this, getSupportFragmentManager(), R.id.flEmallContent, this);
        handleJump(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest jump, so later reads see this request
        // and not the launch intent.
        setIntent(intent);
        handleJump(intent);
    }

    /**
     * type_view_order：打开我的订单并显示该订单详情；type_continue_shopping：回到商城首页；
     * type_shopping_cart：打开购物车
     */
    private void handleJump(Intent intent) {
        String jumpType = intent.getStringExtra("jumpType");
        // Putting the constant first lets a missing jumpType (null) fall through every branch and
        // leave the current tab unchanged.
        if ("type_view_order".equals(jumpType)) {
            // The home tab is selected before MyOrderActivity opens, so backing out of the order
            // screen lands on the mall home.
            emallMainFragment.selectHome();
            Intent orderIntent = new Intent(this, MyOrderActivity.class);
            orderIntent.putExtra("type_order", "0");
            orderIntent.putExtra("orderNo", intent.getStringExtra("orderNo"));
            startActivity(orderIntent);
        } else if ("type_continue_shopping".equals(jumpType)) {
            emallMainFragment.selectHome();
        } else if ("type_shopping_cart".equals(jumpType)) {
            emallMainFragment.selectCart();
        }
    }

    @Override
    public void onReselect(NavigationButton navigationButton) {
        // 再次点击当前选项卡不做处理
    }
}
