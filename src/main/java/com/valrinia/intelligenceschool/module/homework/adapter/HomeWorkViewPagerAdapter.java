/*
 * Serves a fixed list of fragments as ViewPager pages, with tab titles taken from a two-entry
 * array by position. getCount follows the fragment list, while titles exist only for positions 0
 * and 1, matching the first and second fragment.
 */
package com.valrinia.intelligenceschool.module.homework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrinia.intelligenceschool.base.BaseFragment;

import java.util.List;

public class HomeWorkViewPagerAdapter extends FragmentPagerAdapter {
    private String[] titles = {"学生作业", "我的通知"};
    private List<BaseFragment> fragments;

    public HomeWorkViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is already in the
        // FragmentManager, so the stored instance is the one the pager keeps.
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
}
