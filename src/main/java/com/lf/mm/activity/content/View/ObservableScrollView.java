/*
 * Passes each scroll-position change to at most one listener, after ScrollView has handled it.
 */
package com.lf.mm.activity.content.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class ObservableScrollView extends ScrollView {
	private OnScrollListener mListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener set, changes are only handled by ScrollView. Passing null to
		// setOnScrollListener detaches the current one.
		if (mListener != null)
			mListener.onScrollChanged(this, x, y, oldx, oldy);
	}

	/**
	 * The view is passed along, so one listener can serve several scroll views.
	 */
	public interface OnScrollListener {
		void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy);
	}
}
