/*
 * Serves a ViewPager from a caller-owned fragment list: position i gives fragmentList.get(i), and
 * the page count is the list's size.
 */
package com.talsarex.myworklib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the list, in order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentList;

	public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		// The list is kept by reference, so later changes to it change the pages; the pager learns
		// of them only through notifyDataSetChanged.
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
