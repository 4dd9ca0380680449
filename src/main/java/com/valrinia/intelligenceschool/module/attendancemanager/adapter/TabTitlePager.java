/*
 * Feeds a fixed list of fragments to a ViewPager and supplies each page's tab title from a
 * parallel list. The title list needs an entry for every fragment index. getCount is derived from
 * the fragment list, while getPageTitle reads the title list at the same position.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrinia.intelligenceschool.base.BaseFragment;

import java.util.List;

public class TabTitlePager extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private List<String> titles;

    public TabTitlePager(FragmentManager fm, List<BaseFragment> viewList, List<String> titleList) {
        super(fm);
        this.fragments = viewList;
        this.titles = titleList;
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
        return titles.get(position);
    }
}
