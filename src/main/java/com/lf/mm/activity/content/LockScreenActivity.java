/*
 * Hosts the lock screen as a two-page ViewPager: page 0 is an information fragment and page 1 is
 * the lock fragment, which is shown first. Until the user has once swiped to page 0, each resume
 * plays a short sideways nudge on both pages a second later. That swipe is stored as
 * see_information in this activity's preferences. The back key and new intents return to the lock
 * page instead of leaving it, and finish, startActivity and moveTaskToBack all use fade
 * transitions.
 */
package com.lf.mm.activity.content;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lf.app.App;
import com.lf.moneylock.lockscreen.view.InformationFragment;
import com.lf.moneylock.lockscreen.view.LockFragment;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.UnitConvert;

public class LockScreenActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private Handler mHandler = new Handler();

	/**
	 * Creates its two fragments once and returns those same instances from getItem. This lets
	 * onResume reach their views through the adapter.
	 */
	public static class MyFrageStatePagerAdapter extends
			FragmentStatePagerAdapter {

		private LockFragment mLockFragment = new LockFragment();
		private InformationFragment mInformationFragment = new InformationFragment();

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return mInformationFragment;
			} else {
				return mLockFragment;
			}

		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(App.layout("ml_activity_lockscreen"));
		ViewPager viewPager = (ViewPager) findViewById(App
				.id("lockscreen_viewpager"));
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(new MyFrageStatePagerAdapter(
				this.getSupportFragmentManager()));
		// Starts on the lock page; the offscreen limit keeps both pages created so each can have a
		// view to animate.
		viewPager.setCurrentItem(1);
		viewPager.setOffscreenPageLimit(2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Waits one second after resume before checking the flag and animating.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// MODE_PRIVATE: this file is private to this activity.
				SharedPreferences sp = LockScreenActivity.this.getPreferences(MODE_PRIVATE);
				if (!sp.getBoolean("see_information", false)) {

					// Slides the lock page right by 80 dp and back. After an 800 ms delay it moves
					// out over 800 ms, then one reversed repeat of 800 ms returns it, about 2.4 s
					// in all.
					TranslateAnimation animation = new TranslateAnimation(0f,
							UnitConvert.DpToPx(App.mContext, 80f), 0f, 0);
					animation.setDuration(800);
					animation.setRepeatMode(Animation.REVERSE);
					animation
							.setInterpolator(new AccelerateDecelerateInterpolator());
					animation.setRepeatCount(1);
					animation.setStartOffset(800);

					ViewPager viewPager = (ViewPager) LockScreenActivity.this
							.findViewById(App.id("lockscreen_viewpager"));
					MyFrageStatePagerAdapter adapter = (MyFrageStatePagerAdapter) viewPager
							.getAdapter();
					// A fragment whose view has not been created yet is skipped.
					if (adapter.getItem(1).getView() != null) {
						adapter.getItem(1).getView()
								.startAnimation(animation);
					}

					// The same nudge, with the same timing, is applied to the information page.
					TranslateAnimation animation1 = new TranslateAnimation(0f,
							UnitConvert.DpToPx(App.mContext, 80f), 0f, 0);
					animation1.setDuration(800);
					animation1.setRepeatMode(Animation.REVERSE);
					animation1
							.setInterpolator(new AccelerateDecelerateInterpolator());
					animation1.setRepeatCount(1);
					animation1.setStartOffset(800);

					ViewPager viewPager1 = (ViewPager) LockScreenActivity.this
							.findViewById(App.id("lockscreen_viewpager"));
					MyFrageStatePagerAdapter adapter1 = (MyFrageStatePagerAdapter) viewPager1
							.getAdapter();
					if (adapter1.getItem(0).getView() != null) {
						adapter1.getItem(0).getView()
								.startAnimation(animation1);
					}
				}
			}
		}, 1000);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Reaching page 0 stores the flag that stops the nudge, then records a one-time event and
		// a per-view event.
		if (position == 0) {
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			sp.edit().putBoolean("see_information", true).commit();
			DataCollect.getInstance(App.mContext).onceEvent(this,
					"flip_information");
			DataCollect.getInstance(App.mContext).addEvent(this,
					"see_information", "lock");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is consumed here: it returns to the lock page and never closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ViewPager viewPager = (ViewPager) findViewById(App
					.id("lockscreen_viewpager"));
			viewPager.setCurrentItem(1);
			handled = true;

		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Relaunching the running activity also resets it to the lock page.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ViewPager viewPager = (ViewPager) findViewById(App
				.id("lockscreen_viewpager"));
		viewPager.setCurrentItem(1);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		boolean moved = super.moveTaskToBack(nonRoot);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		return moved;
	}

}
