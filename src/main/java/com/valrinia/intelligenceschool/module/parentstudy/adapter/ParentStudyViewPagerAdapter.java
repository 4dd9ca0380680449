/*
 * Serves pre-built fragments to a ViewPager and labels each page with the column name at the same
 * index, so the fragment and title lists must stay index-aligned and the title list must be at
 * least as long as the fragment list, which alone sets the page count.
 */
package com.valrinia.intelligenceschool.module.parentstudy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.TitleColumn;

import java.util.List;

public class ParentStudyViewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    private List<TitleColumn> titleColumns;

    public ParentStudyViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<TitleColumn> titleColumns) {
        super(fm);
        this.fragments = fragments;

        this.titleColumns = titleColumns;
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
        return titleColumns.get(position).columnName;
    }
}
