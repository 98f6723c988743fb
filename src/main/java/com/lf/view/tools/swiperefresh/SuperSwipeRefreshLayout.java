/*
 * Wraps SwipeRefreshLayout so a custom listener hears of a refresh the moment a release turns
 * refreshing on. It does this by comparing the refreshing state before and after the parent
 * handles each touch event.
 */
package com.lf.view.tools.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pull-to-refresh around one scrolling child: pulling it down from its top and letting go far
 * enough shows the spinner and calls OnPullRefreshListener.onRefresh at once; setRefreshing(false)
 * ends it.
 */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

	private OnPullRefreshListener mListener;

	public SuperSwipeRefreshLayout(Context context) {
		super(context);
	}

	public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sampled before super handles the event; e.g. a release with false before and true after
		// fires onRefresh once, while a release during a refresh already running fires nothing.
		boolean wasRefreshing = isRefreshing();
		boolean handled = super.onTouchEvent(ev);
		// The release that starts the spinner starts the refresh, without waiting for the
		// spinner's animation.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !wasRefreshing && isRefreshing() && mListener != null) {
			mListener.onRefresh();
		}
		return handled;
	}
}
