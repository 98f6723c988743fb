/*
 * Creates one InformationListFragment per group up front, in group order, and serves them as
 * ViewPager pages. Each fragment gets its group id through its arguments.
 */
package com.lf.moneylock.lockscreen.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lf.moneylock.infomation.InformationGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class InformationPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> mPages = new ArrayList<Fragment>();
	public HashMap<String, Boolean> mIsRefreshing = new HashMap<String, Boolean>();

	public InformationPagerAdapter(FragmentManager fm,
			ArrayList<InformationGroup> groups) {
		super(fm);

		for (InformationGroup group : groups) {
			Fragment informationListFragment = new InformationListFragment();
			Bundle bundle = new Bundle();
			// The "group_id" key must match the one InformationListFragment reads in
			// onActivityCreated.
			bundle.putString("group_id", group.getId());
			informationListFragment.setArguments(bundle);
			mPages.add(informationListFragment);

		}
	}

	@Override
	public Fragment getItem(int position) {
		return mPages.get(position);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

}
