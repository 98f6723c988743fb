/*
 * Centred LinearLayout holding one failure text; the whole layout is the click target, and a tap
 * calls refreshDatas on the listener set last.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Retry panel shown when a request failed: a tap anywhere on it asks the listener to reload.
 */
public class RequestFailView extends LinearLayout {

	public interface ClickListener {
		void refreshDatas();
	}

	private ClickListener mClickListener;

	public RequestFailView(Context context) {
		// Instances built in code pass null attributes to the shared constructor.
		this(context, null);
	}

	public RequestFailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		TextView text = new TextView(context);
		text.setText("加载失败，点击重试");
		addView(text);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before setClickListener, or after it is given null, do nothing.
				if (mClickListener != null) {
					mClickListener.refreshDatas();
				}
			}
		});
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}
}
