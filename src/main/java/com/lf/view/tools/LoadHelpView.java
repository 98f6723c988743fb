/*
 * Frame that stacks a centred ProgressBar over a full-size failure TextView and toggles their
 * visibility together with its own; it starts in the loading state.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading state panel: 0 shows a spinner, 1 shows the failed view (a retry target), 2 hides the
 * panel.
 */
public class LoadHelpView extends FrameLayout {

	private ProgressBar mLoadingView;
	private TextView mFailedView;

	public LoadHelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingView = new ProgressBar(context);
		addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mFailedView = new TextView(context);
		mFailedView.setText("加载失败，点击重试");
		mFailedView.setGravity(Gravity.CENTER);
		// Filling the panel lets a click listener set on getFailedView catch a tap anywhere on it.
		addView(mFailedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setLoadingStatus(0);
	}

	public void setLoadingStatus(int status) {
		// Any other status, such as 3, leaves the panel visible with both children gone.
		setVisibility(status == 2 ? View.GONE : View.VISIBLE);
		mLoadingView.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
		mFailedView.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
	}

	public View getFailedView() {
		return mFailedView;
	}
}
