/*
 * Lists the user's orders in three tabs, each an OrderFragment given orderType "0", "10" or "30"
 * in that order. The "type_order" extra picks the starting tab using the same codes. Afterwards
 * the screen may open another one on top: the evaluation web page when "evaluateUrl" is present,
 * otherwise the order detail when "orderNo" is present.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.WebModuleActivity;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.module.emall.adapter.EmallOrdersViewPagerAdapter;
import com.valrinia.intelligenceschool.module.emall.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseBackActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Order number from the intent; when present and no evaluation URL is given, it opens that
     * order's detail over this list.
     */
    private String orderNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emall_my_order;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (ViewPager) findView(R.id.viewPager);
    }

    @Override
    protected void initData() {
        tvCenter.setText("我的订单");
        errorLayout.setErrorType(4);
        orderNo = getIntent().getStringExtra("orderNo");
        tabLayout.addTab(tabLayout.newTab().setText("全部"));
        tabLayout.addTab(tabLayout.newTab().setText("待付款"));
        tabLayout.addTab(tabLayout.newTab().setText("待收货"));

        List<BaseFragment> fragments = new ArrayList<>();
        // The orderType codes follow page order, 0, 10 and 30 for pages 0, 1 and 2, and the switch
        // on type_order uses the same codes.
        OrderFragment orderFragment0 = new OrderFragment();
        Bundle bundle0 = new Bundle();
        bundle0.putString("orderType", "0");
        orderFragment0.setArguments(bundle0);

        OrderFragment orderFragment10 = new OrderFragment();
        Bundle bundle10 = new Bundle();
        bundle10.putString("orderType", "10");
        orderFragment10.setArguments(bundle10);

        OrderFragment orderFragment30 = new OrderFragment();
        Bundle bundle30 = new Bundle();
        bundle30.putString("orderType", "30");
        orderFragment30.setArguments(bundle30);

        fragments.add(orderFragment0);
        fragments.add(orderFragment10);
        fragments.add(orderFragment30);
        EmallOrdersViewPagerAdapter adapter = new EmallOrdersViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        String jumpType = getIntent().getStringExtra("type_order");
        // Pages are selected without animation, and a code not listed keeps the first page.
        switch (jumpType) {
            case "0":
                viewPager.setCurrentItem(0, false);
                break;
            case "10":
                viewPager.setCurrentItem(1, false);
                break;
            case "30":
                viewPager.setCurrentItem(2, false);
                break;
        }

        String url = getIntent().getStringExtra("evaluateUrl");
        // An evaluation URL takes precedence, so orderNo is not used for a detail screen in that
        // case; either screen opens on top of the order list.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, WebModuleActivity.class);
            intent.putExtra("webUrl", url);
            intent.putExtra("isShowTitle", true);
            intent.putExtra("title", "测评");
            startActivity(intent);
        } else {
            if (!TextUtils.isEmpty(orderNo)) {
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
            }
        }
    }
}
