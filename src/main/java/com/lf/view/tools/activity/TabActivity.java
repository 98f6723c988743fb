/*
 * Builds a pager screen from pages registered during onCreate. The layout is set, then initPage
 * runs so that subclasses call addPage. One weighted tab per page is then added to the bar, and a
 * FragmentPagerAdapter serves the same fragments. Page changes recolour the tabs through
 * onPageSelected.
 */
package com.lf.view.tools.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobi.tool.R;

import java.util.ArrayList;

/**
 * Activity of fragment pages in a ViewPager above a bar of tabs. Subclasses add their pages in
 * initPage with addPage(title, icon drawable name, page); a tab tap shows its page.
 */
public abstract class TabActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private LinearLayout mTabBar;
	/**
	 * Parallel lists: index i holds the title, icon name and fragment of page i.
	 */
	private ArrayList<String> mTitles = new ArrayList<String>();
	private ArrayList<String> mIcons = new ArrayList<String>();
	private ArrayList<Fragment> mPages = new ArrayList<Fragment>();

	protected abstract void initPage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "base_activity_tab"));
		mViewPager = (ViewPager) findViewById(R.id(this, "base_tab_viewpager"));
		mTabBar = (LinearLayout) findViewById(R.id(this, "base_tab_bar"));
		// addPage belongs here; the tabs are built from the lists right after, so pages added
		// later get no tab.
		initPage();
		for (int i = 0; i < mPages.size(); i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setGravity(Gravity.CENTER);
			tab.setText(mTitles.get(i));
			// An empty icon name leaves the tab text-only; any other name gives the tab a drawable
			// above its text.
			if (!"".equals(mIcons.get(i))) {
				tab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable(this, mIcons.get(i)), 0, 0);
			}
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 shares the bar equally among the tabs.
			mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// Keeping as many offscreen pages as there are pages keeps every fragment alive while
		// switching; with no pages the minimum of 1 is used.
		mViewPager.setOffscreenPageLimit(Math.max(1, mPages.size()));
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return mPages.get(position);
			}

			@Override
			public int getCount() {
				return mPages.size();
			}
		});
		mViewPager.addOnPageChangeListener(this);
		// The pager does not report its first page, so the tabs are coloured for page 0 here.
		onPageSelected(0);
	}

	protected void addPage(String title, String iconName, Fragment page) {
		mTitles.add(title);
		mIcons.add(iconName);
		mPages.add(page);
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mTabBar.getChildCount(); i++) {
			// Every child of the bar is taken to be a tab TextView.
			TextView tab = (TextView) mTabBar.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(R.color(this, i == position ? "base_tab_text_selected" : "base_tab_text_normal")));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
