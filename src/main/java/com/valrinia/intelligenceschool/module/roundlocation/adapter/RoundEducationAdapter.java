/*
 * Pages a ViewPager through a given fragment list, returning each stored instance by position.
 */
package com.valrinia.intelligenceschool.module.roundlocation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrinia.intelligenceschool.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RoundEducationAdapter extends FragmentPagerAdapter {
	private List<BaseFragment> fragments;

	public RoundEducationAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is attached yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
