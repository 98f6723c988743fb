/*
 * Draws mCount dots centred across the view, the dot at mCurrent white and the rest gray; Banner
 * supplies the count and page through setPages.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a Banner, the current page's dot filled.
 */
public class CircleFlowIndicator extends View {

	private int mCount;
	private int mCurrent;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setPages(int count, int current) {
		mCount = count;
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		float step = radius * 4;
		// The radius is a quarter of the height, and centres are one height apart: with height 20,
		// width 100 and 3 dots, the centres fall at 30, 50 and 70.
		float x = (getWidth() - step * (mCount - 1)) / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mCurrent ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, mPaint);
		}
	}
}
