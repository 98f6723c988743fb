package com.lf.view.tools.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around one scrolling child: pulling it down from its top and letting go shows
 * the spinner and calls OnPullRefreshListener.onRefresh; setRefreshing(false) ends it.
 */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

	public SuperSwipeRefreshLayout(Context context) {
		super(context);
	}

	public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPullRefreshListener(final OnPullRefreshListener listener) {
		setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}
}
