/*
 * Callbacks of a pull gesture; SuperSwipeRefreshLayout calls onRefresh on release.
 */
package com.lf.view.tools.swiperefresh;

/**
 * Listener of SuperSwipeRefreshLayout: onRefresh when a pull is released far enough.
 */
public interface OnPullRefreshListener {

	void onRefresh();

	void onPullDistance(int distance);

	void onPullEnable(boolean enable);
}
