/*
 * Shows two tabbed pages of dormitory residents, the first for those in the dormitory and the
 * second for those out of it. Each page is a DormitoryStudentFragment told which set to show
 * through an "isIn" argument. setPageTitle lets code holding this activity rename a tab through
 * the pager adapter.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.module.dormitorymanager.adapter.DormitoryStudentViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 宿舍详情（查看宿舍人员的在宿/离宿情况）
 */
public class DormitoryAttendanceDetailActivity extends BaseBackActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private DormitoryStudentViewPagerAdapter pagerAdapter;

    @Override
    protected void initView() {
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);
    }

    @Override
    protected void initData() {
        tvCenter.setText("宿舍详情");

        errorLayout.setErrorType(4);
        tabLayout.addTab(tabLayout.newTab().setText("在宿"));
        tabLayout.addTab(tabLayout.newTab().setText("离宿"));

        List<BaseFragment> fragments = new ArrayList<>();

        DormitoryStudentFragment inFragment = new DormitoryStudentFragment();
        Bundle bundlein = new Bundle();
        // 1 selects in-dorm residents and 0 selects out-of-dorm residents, matching the adapter's
        // title order of 在宿 then 离宿.
        bundlein.putInt("isIn", 1);
        inFragment.setArguments(bundlein);

        DormitoryStudentFragment outFragment = new DormitoryStudentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("isIn", 0);
        outFragment.setArguments(bundle);

        // List order sets page order and must stay aligned with the adapter's title array.
        fragments.add(inFragment);
        fragments.add(outFragment);

        pagerAdapter = new DormitoryStudentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the labels
        // follow getPageTitle and any later setPageTitle call.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setPageTitle(int position, String title) {
        // Calls that arrive before initData has created the adapter are ignored.
        if (pagerAdapter != null) {
            pagerAdapter.setPageTitle(position, title);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dormitory_attendance_detail;
    }
}
