/*
 * Pages a ViewPager through a fixed list of fragments supplied by the caller, with the page count
 * taken from that list's size.
 */
package com.zalrotia.toudh.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// A position at or past the end yields null, but a negative position still reaches
		// List.get, which throws.
		if (fragments != null && position < fragments.size())
			return fragments.get(position);
		return null;
	}

	@Override
	public int getCount() {
		// A null list means the pager has no pages.
		if (fragments != null)
			return fragments.size();
		return 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are never destroyed, so their fragments stay alive
	}
}
