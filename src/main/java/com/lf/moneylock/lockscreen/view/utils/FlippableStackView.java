package com.lf.moneylock.lockscreen.view.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager showing its pages as a stack (StackPageTransformer). In the vertical orientation a
 * swipe up brings the next page, a swipe down the previous one.
 */
public class FlippableStackView extends ViewPager {

	private boolean mVertical;

	public FlippableStackView(Context context) {
		super(context);
	}

	public FlippableStackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initStack(int numberOfStacked, StackPageTransformer.Orientation orientation) {
		mVertical = orientation == StackPageTransformer.Orientation.VERTICAL;
		// Reverse drawing order puts the current page above the ones stacked beneath it.
		setPageTransformer(true, new StackPageTransformer(numberOfStacked, orientation));
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * In the vertical orientation the pager, which only scrolls horizontally, sees the touch with
	 * x and y swapped (scaled to its size).
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mVertical) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mVertical) {
			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(swapXY(ev));
	}
}
