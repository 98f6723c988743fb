/*
 * ViewPager that takes over the interception decision: each event still reaches the superclass so
 * it can track the drag, but only mIsScrolling or a mostly horizontal move decides whether a touch
 * is taken from the children.
 */
package com.lf.moneylock.lockscreen.view.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lf.view.tools.ScreenParameter;

public class MainViewPager extends ViewPager {

    public MainViewPager(Context context, AttributeSet attrs) {
	super(context, attrs);

    }

    /**
     * DOWN coordinates, relative to this view, that MOVE measures against.
     */
    float lastDownY, lastDownX;

    public boolean mIsScrolling = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
	super.onInterceptTouchEvent(ev);

	switch (ev.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    lastDownY = ev.getY();
	    lastDownX = ev.getX();
	    // 假如不是在滑动,不拦截
	    if (mIsScrolling) {
		return true;
	    }
	    break;
	case MotionEvent.ACTION_MOVE:
	    float moveY = ev.getY();
	    float moveX = ev.getX();
	    // For example, 90 px across and 50 px down passes the ratio test (90 > 75), while 60
	    // across and 50 down does not and falls through to return false.
	    float deltaY = Math.abs(moveY - lastDownY);
	    float deltaX = Math.abs(moveX - lastDownX);
	    // 正在滑动，或X位移比Y大1.5倍且触点低于屏幕高度的八分之一时拦截
	    if (mIsScrolling || (deltaX > 1.5 * deltaY && ev.getY() > ScreenParameter
			.getDisplayWidthAndHeight(getContext())[1] / 8))
		return true;
	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_CANCEL:
	    break;
	}
	return false;
    }

}
