/*
 * Shows three ranking pages in a ViewPager, with a row of tab texts kept in step by selectTab. A
 * tab tap moves the pager, and a swipe marks the tab. Data comes from TopListManager. Whatever it
 * already holds is shown at once, then a fresh request follows. The success broadcast pushes all
 * three lists into the adapter, and the fail broadcast only toasts. The adapter is given mHandler,
 * and a message with what 1 sent through it requests the lists again.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.mm.activity.content.adapter.RankListPagerAdapter;
import com.lf.mm.control.toplist.TopListManager;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜: 兑换榜、收益榜、人气榜三页, 打开时显示 "show_type" 指定的一页(0 兑换, 1 收益, 2 人气)
 */
public class RankingListActivity extends Activity implements View.OnClickListener {

	/**
	 * The index order fixes the pages: 0 exchange, 1 income, 2 popular. It matches the show_type
	 * values and the page order given to the adapter.
	 */
	private static final String[] TAB_IDS = { "rank_tab_exchange", "rank_tab_income", "rank_tab_popular" };

	private ViewPager mViewPager;

	private RankListPagerAdapter mPagerAdapter;

	/**
	 * Sized from TAB_IDS, so tabs and pages stay one to one.
	 */
	private TextView[] mTabs = new TextView[TAB_IDS.length];

	/** 页面上的重试 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is acted on; any other message is ignored.
			if (msg.what == 1) {
				TopListManager.getInstance(RankingListActivity.this).requestTopList();
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TopListManager.INTENT_RANKLIST_DATA_SUCCESS.equals(intent.getAction())) {
				showData();
			} else {
				// Any action other than success is the fail action, because the filter admits only
				// these two.
				Toast.makeText(RankingListActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_ranking_list"));
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < TAB_IDS.length; i++) {
			pages.add(View.inflate(this, R.layout(this, "ssmm_view_ranking_page"), null));
			mTabs[i] = (TextView) findViewById(App.id(TAB_IDS[i]));
			mTabs[i].setOnClickListener(this);
		}
		mPagerAdapter = new RankListPagerAdapter(this, pages, mHandler);
		mViewPager = (ViewPager) findViewById(App.id("rank_viewpager"));
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Defaults to 0. When the pager is already on the requested page, setCurrentItem fires no
		// onPageSelected, so the tab is marked directly here.
		int showType = getIntent().getIntExtra("show_type", 0);
		mViewPager.setCurrentItem(showType);
		selectTab(showType);

		IntentFilter filter = new IntentFilter();
		filter.addAction(TopListManager.INTENT_RANKLIST_DATA_SUCCESS);
		filter.addAction(TopListManager.INTENT_RANKLIST_DATA_FAIL);
		registerReceiver(mReceiver, filter);
		// 首页取到的先显示, 同时重新取一次
		showData();
		TopListManager.getInstance(this).requestTopList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page timing, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (v == mTabs[i]) {
				// The tab is marked by onPageSelected, not here.
				mViewPager.setCurrentItem(i);
			}
		}
	}

	/**
	 * Replaces all three lists and redraws. It is called once in onCreate with whatever is cached,
	 * and again on each success broadcast.
	 */
	private void showData() {
		TopListManager manager = TopListManager.getInstance(this);
		mPagerAdapter.setExchangeTopList(manager.geExchangeTopList());
		mPagerAdapter.setIncomeTopList(manager.geIncomeTopList());
		mPagerAdapter.setFriendTopList(manager.geFriendTopList());
		mPagerAdapter.notifyDataSetChanged();
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
		}
	}

	@Override
	protected void onDestroy() {
		// Paired with the registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
