/*
 * Runs a lock screen that shows a stack of poster pages from the "task" information group, with
 * clock, date, weekday, arrow hints and two full-screen blur layers behind the stack. Page events
 * update mFakeCurPosition, mCurPosition and mNextPosition, which decide which blur view gets each
 * blurred poster from the async bitmap callback and how the two views cross-fade during a swipe. A
 * receiver registered in onActivityCreated and unregistered in onDestroy updates the clock every
 * minute and refills the adapter when the task group finishes loading. Left and right unlock
 * gestures send the task to the back, then open the current item or the dialer, or finish the
 * first doable side task.
 */
package com.lf.moneylock.lockscreen.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.DeviceData;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationForLock;
import com.lf.moneylock.infomation.InformationManager;
import com.lf.moneylock.lockscreen.view.utils.DisallowInterceptTouchListener;
import com.lf.moneylock.lockscreen.view.utils.FlippableStackView;
import com.lf.moneylock.lockscreen.view.utils.StackPageTransformer;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.log.MyLog;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.imagecache.BitmapLoadedCallBack;
import com.lf.view.tools.imagecache.SimpleBitmapManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LockFragment extends Fragment implements ViewPager.OnPageChangeListener{
	private LockPosterAdapter mAdapter;
	private View mPageBlur1;
	private View mPageBlur2;
	/**
	 * A value of -1 means no scroll target is loaded yet. Otherwise it holds the lower index of
	 * the page pair being scrolled, so each swipe requests the target's blur only once.
	 */
	private int mNextPosition = -1;//正在切换的下一页，下一页当前page
	private int mCurPosition = 0;//当前page 
	/**
	 * onPageSelected can fire while a page is still settling. The value is copied into
	 * mCurPosition only when scrolling goes idle or a new drag starts, so arrows, text and blur
	 * routing don't switch mid-animation.
	 */
	private int mFakeCurPosition = 0;//传给viewpager，用于防穿帮，View会一次性缓存多页（物理界面上可能看不见）
	private MyUnlockHelper mUnlockHelper;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(App.layout("ml_layout_lock"), null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshTime();

		FlippableStackView posterStack = (FlippableStackView) getView().findViewById(App.id("lock_viewpager"));
		// Portrait stacks the pages vertically and landscape stacks them horizontally.
		posterStack.initStack(4, getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
				StackPageTransformer.Orientation.VERTICAL : StackPageTransformer.Orientation.HORIZONTAL);
		posterStack.setOnPageChangeListener(this);
		// At most two pages on each side plus the current one stay attached, which is five in all.
		// That fits the adapter's pool of eight reused item views.
		posterStack.setOffscreenPageLimit(2);
		ArrayList<Information> informations = InformationManager.getInstance(getContext()).getInformation("task");
		// The adapter gets its own list, and the receiver later clears and refills this copy in
		// place, not the manager's list.
		ArrayList<Information> showInformations = new ArrayList<>();
		showInformations.addAll(informations);
		mAdapter = new LockPosterAdapter(getContext(), showInformations);
		posterStack.setAdapter(mAdapter);
		// The blur views belong to the hosting activity's layout, not to this fragment's view.
		// This requires getContext() to be an Activity.
		mPageBlur1 = ((Activity)getContext()).findViewById(App.id("lockscreen_image_blur1"));
		mPageBlur2 = ((Activity)getContext()).findViewById(App.id("lockscreen_image_blur2"));

		mUnlockHelper = new MyUnlockHelper();
		getView().findViewById(App.id("lock_image_unlock")).setOnTouchListener(mUnlockHelper);
		/** 防止父控件拦截viewpager滑动事件，底部解锁布局消费事件 */

		getView().findViewById(App.id("lock_layout_unlock")).setOnTouchListener(new DisallowInterceptTouchListener());

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(InformationManager.getInstance(getContext()).getLoadInformationAction());
		// The receiver is registered before loadInformation is called, so the load's completion
		// broadcast can be received.
		getContext().registerReceiver(mBroadCastReceiver, filter);
		InformationManager.getInstance(getContext()).loadInformation("task");

	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing true also requests the current poster's blur, since no scroll has loaded it yet.
		refreshPage(true);
		refreshRightUnlockText();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(mBroadCastReceiver);
	}

	private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_TIME_TICK.equals(action)) {
				refreshTime();
			}else if(InformationManager.getInstance(getContext()).getLoadInformationAction().equals(action)) {
				String group = intent.getStringExtra("group");
				if("task".equals(group)) {
					MyLog.i("refresh ad");
					ArrayList<Information> informations = InformationManager.getInstance(getContext()).getInformation("task");
					// The adapter holds this same list object. Because it returns POSITION_NONE,
					// notifyDataSetChanged rebuilds every page from the new contents.
					mAdapter.getData().clear();
					mAdapter.getData().addAll(informations);
					mAdapter.notifyDataSetChanged();
					refreshPage(true);
					refreshRightUnlockText();
				}

			}
		}
	};
	private MyBitmapLoadedCallBack mCallback = new MyBitmapLoadedCallBack();
	@Override
	public void onPageScrollStateChanged(int state) {
		/*更新模糊和unlock的文本等一些与当前page相关的内容，以保证动画过程中的准确性*/
		if(state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_DRAGGING) {
			// This is where a settled page becomes current. Clearing mNextPosition makes the next
			// swipe request its target bitmap again.
			mCurPosition = mFakeCurPosition;
			mNextPosition = -1;
			refreshPage(false);
		}
		/*顶部阴影动画：停止时淡入，拖动时隐藏*/
		if(state == ViewPager.SCROLL_STATE_IDLE) {
			// The shadow fades to half opacity over 300 ms, and fillAfter keeps it there after the
			// animation ends.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0.5f);
			alphaAnimation.setDuration(300);
			alphaAnimation.setFillAfter(true);
			getView().findViewById(App.id("lock_image_shadow")).startAnimation(alphaAnimation);
		}else if(state == ViewPager.SCROLL_STATE_DRAGGING) {
			View shadowView = getView().findViewById(App.id("lock_image_shadow"));
			// A 0-to-0 alpha run with fillAfter hides the shadow almost immediately and keeps it
			// hidden while dragging.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0f);
			alphaAnimation.setDuration(10);
			alphaAnimation.setFillAfter(true);
			shadowView.startAnimation(alphaAnimation);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		/*翻页时加载目标页的模糊背景，并按偏移量在两层模糊背景间淡入淡出*/
		if(positionOffset != 0){
			// Parity picks which blur layer fades in. For example, with current page 2 moving to
			// 3, position is 2 and parity is 0, so mPageBlur1 (holding page 3) goes to alpha =
			// offset.
			int parity = position % 2;
			// ViewPager reports the left or upper page of the visible pair. So position ==
			// mCurPosition - 1 is a swipe back toward page "position", and position ==
			// mCurPosition is a swipe forward toward position + 1. For example, going back from
			// page 3 to 2, position is 2 and the offset falls from 1 to 0, so with parity 0
			// mPageBlur2 (holding page 2) rises to 1 - offset.
			if(position == mCurPosition - 1) {
				// onPageScrolled fires every frame, and this check keeps the bitmap request to one
				// per target.
				if(position != mNextPosition) {
					mNextPosition = position;
					InformationForLock inforForLock = mAdapter.getItem(position);
					SimpleBitmapManager.getInstance().getBitmap(getContext(),
							inforForLock.mPosterUrl, mCallback );
				}
				//当前位置是上页
				if(parity == 1) {
					mPageBlur1.setAlpha(1 - positionOffset);
					mPageBlur2.setAlpha(positionOffset);
				}else {
					mPageBlur1.setAlpha(positionOffset);
					mPageBlur2.setAlpha(1 - positionOffset);
				}

			}else if(position == mCurPosition) {
				if(position != mNextPosition) {
					mNextPosition = position;
					InformationForLock inforForLock = mAdapter.getItem(position + 1);
					SimpleBitmapManager.getInstance().getBitmap(getContext(),
							inforForLock.mPosterUrl, mCallback );
				}
				//当前位置是下页
				if(parity == 0) {
					mPageBlur1.setAlpha(positionOffset);
					mPageBlur2.setAlpha(1 - positionOffset);
				}else {
					mPageBlur1.setAlpha(1 - positionOffset);
					mPageBlur2.setAlpha(positionOffset);
				}
			}
		}


	}

	@Override
	public void onPageSelected(int position) {
		mFakeCurPosition = position;
		DataCollect.getInstance(getContext()).addEvent(getContext(), "flip_lock_page");
	}



	public class MyBitmapLoadedCallBack implements BitmapLoadedCallBack {
		@Override
		public void loadOver(Bitmap bitmap, String url) {
			// The poster is shrunk to 3% before blurring, which keeps the blur cheap. The blur
			// itself runs only when getOSVer() exceeds 18 and the display width exceeds 540
			// pixels.
			Bitmap bitmapNew = BitmapUtils.scale(bitmap, 0.03f);
			if(DeviceData.getOSVer() >18
					&& ScreenParameter.getDisplayWidthAndHeight(getContext())[0] > 540
					) {
				bitmapNew = BitmapUtils.blurBitmap(getContext(), bitmapNew);
			}
			Drawable d = BitmapUtils.bitmap2Drawable(getContext(), bitmapNew);
			// Blur layers alternate by page parity. On an even current page, the current poster
			// goes to mPageBlur2 and its neighbours go to mPageBlur1. On an odd page the roles
			// swap, so at page 4, poster 4 goes to blur2 and poster 3 or 5 goes to blur1, matching
			// the parity math in onPageScrolled. At page 0, a URL matching neither of the first
			// two checks reaches getItem(-1). That throws, and the delivery is dropped.
			try {
				if(mCurPosition % 2 == 0) {
					if(url.equals(mAdapter.getItem(mCurPosition).mPosterUrl)){
						mPageBlur2.setBackgroundDrawable(d);

					}else if(url.equals(mAdapter.getItem(mCurPosition + 1).mPosterUrl)){
						mPageBlur1.setBackgroundDrawable(d);

					}else if(url.equals(mAdapter.getItem(mCurPosition - 1).mPosterUrl)) {
						mPageBlur1.setBackgroundDrawable(d);
					}

				}else if(mCurPosition % 2 == 1){
					if(url.equals(mAdapter.getItem(mCurPosition).mPosterUrl)){
						mPageBlur1.setBackground(d);
					}else if(url.equals(mAdapter.getItem(mCurPosition + 1).mPosterUrl)){
						mPageBlur2.setBackground(d);
					}else if(url.equals(mAdapter.getItem(mCurPosition - 1).mPosterUrl)) {
						mPageBlur2.setBackground(d);
					}

				}
			} catch (Exception e) {

			}
		}


	}
	/** 根据当前页刷新上下箭头、解锁图标、广告文本和背景模糊 */
	private void refreshPage(boolean needRefreshBlur) {
		// The down arrow shows when a later page exists and the up arrow when an earlier one does.
		if(mAdapter.getCount() == 0) {
			getView().findViewById(App.id("lock_image_down_arrow")).setVisibility(View.INVISIBLE);
			getView().findViewById(App.id("lock_image_up_arrow")).setVisibility(View.INVISIBLE);
		}else {
			if(mCurPosition ==0) {
				getView().findViewById(App.id("lock_image_down_arrow")).setVisibility(View.VISIBLE);
				getView().findViewById(App.id("lock_image_up_arrow")).setVisibility(View.INVISIBLE);
			}else if(mCurPosition == mAdapter.getCount() - 1) {
				getView().findViewById(App.id("lock_image_down_arrow")).setVisibility(View.INVISIBLE);
				getView().findViewById(App.id("lock_image_up_arrow")).setVisibility(View.VISIBLE);
			}else {
				getView().findViewById(App.id("lock_image_down_arrow")).setVisibility(View.VISIBLE);
				getView().findViewById(App.id("lock_image_up_arrow")).setVisibility(View.VISIBLE);
			}
		}

		// With no poster at the current index, for example an empty list, the helper gets the
		// built-in call icon. The ad text and blur are left as they were.
		if(mAdapter.getCount() <= mCurPosition){
			mUnlockHelper.init(getView(), "res/ml_lock_left_call_icon");
		}else{
			mUnlockHelper.init(getView(), mAdapter.getItem(mCurPosition).mUnlockIconUrl);
			String text = mAdapter.getItem(mCurPosition).mUnlockText;
			TextView textView = (TextView) getView().findViewById(App.id("lock_text_ad_text"));
			textView.setText(text);
			// The scroll-state path passes false, because onPageScrolled has already requested the
			// target's bitmap.
			if(needRefreshBlur) {
				SimpleBitmapManager.getInstance().getBitmap(getContext() ,
						mAdapter.getItem(mCurPosition).mPosterUrl, mCallback);
			}
		}

	}
	/** 刷新右侧解锁文本，有可做的解锁任务时显示+收益，否则清空 */
	private void refreshRightUnlockText() {
		// The first side task whose canTodo is true is chosen, which is the same one onUnlockRight
		// finishes. This keeps the shown reward in step with what unlocking pays.
		TextView unlockText = (TextView) getView().findViewById(App.id("lock_text_unlock_text"));
		MainTask task = TaskControlManager.getInstance(getActivity()).getUnLockTask();
		boolean tag = false;
		if(task != null && task.getSideTasks() != null) {
			for(SideTask t : task.getSideTasks()) {
				if(t.canTodo(getContext())) {
					unlockText.setText("+" + t.getIncomeNumber());
					tag = true;
					break;
				}
			}
		}
		if(!tag) {
			unlockText.setText("");
		}
	}


	/**
	 * This runs at creation and on each ACTION_TIME_TICK. The time uses the 24-hour HH:mm pattern.
	 */
	private void refreshTime() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String timeStr = formatter.format(date);
		TextView timeText = (TextView) getView().findViewById(App.id("lock_text_time"));
		timeText.setText(timeStr);
		formatter = new SimpleDateFormat("MM月dd日");
		String dateStr = formatter.format(date);
		TextView dateText = (TextView) getView().findViewById(App.id("lock_text_date"));
		dateText.setText(dateStr);

		// 取得星期几
		formatter = new SimpleDateFormat("EEEE", Locale.CHINA);
		String week = formatter.format(date);
		TextView weekText = (TextView) getView().findViewById(App.id("lock_text_week"));
		weekText.setText(week);
	}

	/**
	 * The base UnlockHelper is the touch listener on lock_image_unlock, and refreshPage re-inits
	 * it with each page's icon. This subclass only supplies what each gesture does.
	 */
	public class MyUnlockHelper extends UnlockHelper{
		@Override
		public void onUnlockRight() {
			((Activity)getContext()).moveTaskToBack(false);
			// The task has already moved to the back, so any failure in the task manager is
			// dropped without affecting the unlock.
			try {
				MainTask task = TaskControlManager.getInstance(getActivity()).getUnLockTask();
				if(task != null && task.getSideTasks() != null) {
					for(SideTask t : task.getSideTasks()) {
						if(t.canTodo(getContext())) {
							TaskControlManager.getInstance(getActivity()).taskFinished(t, null);
							break;
						}
					}
				}
			} catch (Exception e) {

			}
		}
		@Override
		public void onUnlockLeft() {
			((Activity)getContext()).moveTaskToBack(false);
			if(mAdapter.getCount() == 0) {
				// With no posters, the left action opens the dialer with an empty tel: URI,
				// matching the call icon refreshPage shows in that case.
				Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
				startActivity(intent);
			}else {
				// mCurPosition is the last settled page, not one still mid-swipe.
				Information information = mAdapter.getItem(mCurPosition);
				InformationManager.getInstance(getContext()).show(information, getActivity());
			}

		}
	}
}
