/*
 * Serves fragments by position from a list the caller owns. The list is held, not copied, so
 * getCount and getItem always read the list most recently passed in.
 */
package com.alex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a list of fragments. changeAdapter swaps in a new list and refreshes the pager.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	/**
	 * Replaces the list and tells the pager its data changed, so the page count is read again.
	 */
	public void changeAdapter(List<Fragment> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
