/*
 * Feeds a tabbed pager of order lists. Each page is the caller's fragment at the same index, and
 * its tab label comes from a fixed four-entry title array. The fragment list must therefore hold
 * at most four entries, or getPageTitle throws for the extra pages.
 */
package com.valrinia.intelligenceschool.module.emall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrinia.intelligenceschool.base.BaseFragment;

import java.util.List;

/**
 * EmallOrders ViewPagerAdapter
 */

public class EmallOrdersViewPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = new String[]{"全部", "待付款", "待收货", "待评价"};
    private List<BaseFragment> fragments;

    public EmallOrdersViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
