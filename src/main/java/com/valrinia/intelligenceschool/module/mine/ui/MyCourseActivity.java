/*
 * Hosts two course fragments in a NoScrollViewPager linked to a TabLayout: unpaid courses first,
 * paid courses second. The tab bar is hidden after it is linked and page 0 is selected, so the
 * unpaid fragment is the page shown. Without a session, the login screen opens and finish is
 * requested, but the rest of initData still runs in the same call. LoginComplete is overridden
 * with an empty body.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.mine.adapter.MyCourseAdapter;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyCourseActivity extends BaseBackActivity {
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (NoScrollViewPager) findView(R.id.viewPager);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.mine_my_course);
        errorLayout.setErrorType(4);
        if (!UserSession.getInstance().isInitialized()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        tabLayout.addTab(tabLayout.newTab().setText("未付款"));
        tabLayout.addTab(tabLayout.newTab().setText("已付款课程"));

        List<BaseFragment> fragments = new ArrayList<>();
        UnpayCourseFragment unpayCourseFragment = new UnpayCourseFragment();
        AlreadypayCourseFragment alreadypayCourseFragment = new AlreadypayCourseFragment();

        fragments.add(unpayCourseFragment);
        fragments.add(alreadypayCourseFragment);

        // The order of the fragments fixes the page indexes: 0 is unpaid and 1 is paid.
        viewPager.setAdapter(new MyCourseAdapter(getSupportFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager);
        // The bar is hidden after being linked, so no tabs are shown for choosing a page.
        tabLayout.setVisibility(View.GONE);
        viewPager.setCurrentItem(0);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mycourse;
    }

    @Override
    protected void LoginComplete() {

    }
}
