/*
 * Shows the users of one attendance zone type split over two tabs, using AtSchoolFragment for the
 * entered list and NotAtSchoolFragment for the left list inside a ViewPager. The zone data arrives
 * as a serializable intent extra and is forwarded unchanged to both fragments through their
 * arguments. The tab titles are chosen from the zone type id.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.AttendanceTypeData;
import com.valrinia.intelligenceschool.module.attendancemanager.adapter.TabTitlePager;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前考勤统计
 */
public class StatisticsDetailActivity extends BaseBackActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AttendanceTypeData attendanceData;
    private List<BaseFragment> fragments;
    private List<String> tabTitles = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_statistics_detail;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (ViewPager) findView(R.id.viewPager);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.statistics_detail);
        errorLayout.setErrorType(4);

        // Expected under attendanceTypeData; each fragment reads the same key from its own
        // arguments.
        attendanceData = (AttendanceTypeData) getIntent().getSerializableExtra("attendanceTypeData");

        // Titles must be filled before TabTitlePager is built, because its getPageTitle reads them
        // by page index.
        initTabTitles();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // 加载Fragment
        fragments = new ArrayList<>();
        AtSchoolFragment atSchoolFragment = new AtSchoolFragment();
        // Each fragment gets its own Bundle; both carry the same data, and each fragment picks a
        // different list from it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("attendanceTypeData", attendanceData);
        atSchoolFragment.setArguments(bundle);

        NotAtSchoolFragment notAtSchoolFragment = new NotAtSchoolFragment();
        Bundle notAtBundle = new Bundle();
        notAtBundle.putSerializable("attendanceTypeData", attendanceData);
        notAtSchoolFragment.setArguments(notAtBundle);

        // Order matters: position 0 is the entered list and position 1 the left list, matching the
        // first and second title of each pair.
        fragments.add(atSchoolFragment);
        fragments.add(notAtSchoolFragment);
        // 初始化TabLayout
        TabTitlePager friendPager = new TabTitlePager(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(friendPager);
        // setupWithViewPager builds the tabs from the pager's titles, so it must come after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTabTitles() {
        // TabTitle
        if (attendanceData != null) {
            // Ids 1 to 6 each add a pair of titles; any other id, or null data, leaves the title
            // list empty.
            switch (attendanceData.zoneTypeId) {
                case 1: //在校考勤
                    tabTitles.add("在校");
                    tabTitles.add("不在校");
                    break;
                case 2: //在校车考勤
                    tabTitles.add("在校车");
                    tabTitles.add("不在校车");
                    break;
                case 3: //在宿舍考勤
                    tabTitles.add("在宿舍");
                    tabTitles.add("不在宿舍");
                    break;
                case 4: //在饭堂考勤
                    tabTitles.add("在饭堂");
                    tabTitles.add("不在饭堂");
                    break;
                case 5: //在图书馆考勤
                    tabTitles.add("在图书馆");
                    tabTitles.add("不在图书馆");
                    break;
                case 6: //在教室考勤
                    tabTitles.add("在教室");
                    tabTitles.add("不在教室");
                    break;
            }
        }
    }
}
