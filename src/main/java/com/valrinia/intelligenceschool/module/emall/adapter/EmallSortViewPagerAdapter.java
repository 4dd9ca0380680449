/*
 * Feeds a tabbed pager from two caller-supplied lists held by reference. getItem and getPageTitle
 * read entries at the same index, while getCount follows the fragment list alone. The title list
 * therefore needs at least as many entries as there are fragments, or a tab label lookup throws.
 */
package com.valrinia.intelligenceschool.module.emall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrinia.intelligenceschool.base.BaseFragment;

import java.util.List;

/**
 * EmallSort ViewPagerAdapter
 */

public class EmallSortViewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;
    private List<String> titles;

    public EmallSortViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        return titles.get(position);
    }
}
