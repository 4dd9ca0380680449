/*
 * Supplies a fixed list of fragments to a ViewPager and names the pages from a two-entry title
 * array whose entries can be renamed at runtime.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrinia.intelligenceschool.base.BaseFragment;

import java.util.List;

/**
 * 描述: 宿舍详情（在宿/离宿）子页面适配器
 */
public class DormitoryStudentViewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;
    /**
     * Title order must match fragment order: index 0 is 在宿 and index 1 is 离宿. A third fragment
     * would make getPageTitle go out of bounds.
     */
    private String[] titles = new String[]{"在宿", "离宿"};

    public DormitoryStudentViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void setPageTitle(int position, String title) {
        // Out-of-range positions are ignored. A change calls notifyDataSetChanged so that a
        // TabLayout linked to the pager re-reads the titles.
        if (position >= 0 && position < titles.length) {
            titles[position] = title;
            notifyDataSetChanged();
        }
    }
}
