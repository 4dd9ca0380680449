/*
 * Feeds a ViewPager with the caller's fragment list, one page per entry, in list order. Page
 * titles come from a fixed two-entry array read by index, so the list should hold at most two
 * fragments.
 */
package com.valrinia.intelligenceschool.module.absence.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrinia.intelligenceschool.base.BaseFragment;

import java.util.List;

public class TeacherAbsenceViewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;
    /**
     * The titles match positions 0 and 1; a position of 2 or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] titles = new String[]{"我的审批", "我的请假"};

    public TeacherAbsenceViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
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
