/*
 * Serves view pager pages from a supplied list of fragments. The page count is the list size, and
 * page n is the fragment at index n.
 */
package com.talrivio.consumer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fragmentManager,
			List<Fragment> fragments) {

		super(fragmentManager);
		this.fragments = fragments;

	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

}
