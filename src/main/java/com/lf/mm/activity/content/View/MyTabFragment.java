/*
 * A subclass calls addPage for each page, then afterAddPage once its view exists, because both
 * afterAddPage and showTabs look up tab_viewpager and tab_layout through getView. The first
 * afterAddPage creates the adapter on the child fragment manager, plus a page listener that
 * redraws the strip. Later calls only notify the adapter. mTitles and mPages are parallel lists:
 * index i of one belongs with index i of the other.
 */
package com.lf.mm.activity.content.View;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lf.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding its own tabs: pages collected with addPage are shown by afterAddPage in the
 * ViewPager tab_viewpager of the subclass's layout, with one title per page in the strip
 * tab_layout. A title already added keeps its first page, so a repeated load adds only new tabs.
 */
public abstract class MyTabFragment extends Fragment {

	private List<String> mTitles = new ArrayList<String>();
	private List<Fragment> mPages = new ArrayList<Fragment>();
	private TabAdapter mAdapter;

	/**
	 * The icon name is not shown: the fragment's strip has titles only.
	 */
	public void addPage(String title, String iconName, Fragment page) {
		// A duplicate title is dropped together with its page, which keeps the two lists the same
		// length. Adding A, B and then A, C leaves A, B, C, with the first A page.
		if (!mTitles.contains(title)) {
			mTitles.add(title);
			mPages.add(page);
		}
	}

	public void afterAddPage() {
		final ViewPager pager = (ViewPager) getView().findViewById(App.id("tab_viewpager"));
		if (mAdapter == null) {
			// Uses the child fragment manager because the pages live inside this fragment.
			mAdapter = new TabAdapter(getChildFragmentManager());
			pager.setAdapter(mAdapter);
			pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					showTabs(position);
				}
			});
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// With the limit equal to the page count, every page stays created while the user switches
		// tabs.
		pager.setOffscreenPageLimit(mPages.size());
		showTabs(pager.getCurrentItem());
	}

	/**
	 * Rebuilds the strip, the title of the current page marked.
	 */
	private void showTabs(int current) {
		final ViewPager pager = (ViewPager) getView().findViewById(App.id("tab_viewpager"));
		LinearLayout tabs = (LinearLayout) getView().findViewById(App.id("tab_layout"));
		// The strip is rebuilt from scratch, so titles added since the last call appear too.
		tabs.removeAllViews();
		for (int i = 0; i < mTitles.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(mTitles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(App.color(i == current ? "exchange_tab_text_on" : "exchange_tab_text_off"));
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 gives each title an equal share of the strip.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}

	private class TabAdapter extends FragmentPagerAdapter {

		TabAdapter(FragmentManager fm) {
			super(fm);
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
}
