/*
 * Supplies the pages of a ViewPager: the caller's fragment list gives the pages, and a fixed
 * two-entry array labels them as unpaid and paid courses.
 */
package com.valrinia.intelligenceschool.module.mine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrinia.intelligenceschool.base.BaseFragment;

import java.util.List;

/**
 * 我的课程的适配器
 */

public class MyCourseAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    /**
     * getPageTitle indexes this array directly, so with more than two fragments any title past
     * index 1 throws ArrayIndexOutOfBoundsException.
     */
    private String[] titles = {"未付款", "已付款课程"};

    public MyCourseAdapter(FragmentManager fm, List<BaseFragment> fragments) {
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
}
