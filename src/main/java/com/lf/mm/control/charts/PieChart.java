/*
 * Draws a pie in the left half of the view and a legend in the right half. Each slice's angle is
 * its value's share of the sum of all values, slices follow one another clockwise from the top,
 * and each legend row repeats its slice's colour with the name and value. setData only stores the
 * list and calls invalidate; all sizes are worked out again in onDraw.
 */
package com.lf.mm.control.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 饼图: 每项一块扇形, 大小按数值占总和的比例; 右边是图例(颜色、名称、数值)
 */
public class PieChart extends View {

	/**
	 * Colours are picked by index modulo the array length, so a ninth item reuses the first
	 * colour.
	 */
	private static final int[] COLORS = { 0xffff7d01, 0xff3f9fe0, 0xff5cb85c, 0xffd9534f, 0xff9b59b6,
			0xfff1c40f, 0xff1abc9c, 0xff95a5a6 };

	List<ChartData> mData = new ArrayList<ChartData>();

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setData(List<ChartData> data) {
		mData = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float sum = 0;
		for (ChartData d : mData) {
			sum += d.getValue();
		}
		// Nothing is drawn when the values add up to zero or less, which also keeps the sweep
		// below from dividing by zero.
		if (sum <= 0) {
			return;
		}
		// Example: an 800 x 300 view gives min(400, 300) * 0.9 = 270 px, centred vertically and
		// inset 5 % of the width from the left.
		float size = Math.min(getWidth() / 2, getHeight()) * 0.9f;
		RectF oval = new RectF(getWidth() * 0.05f, (getHeight() - size) / 2, getWidth() * 0.05f + size,
				(getHeight() + size) / 2);
		float text = mTextPaint.getTextSize();
		// -90 degrees is the top of the circle; drawArc angles grow clockwise.
		float start = -90;
		DecimalFormat df = new DecimalFormat("0.##");
		for (int i = 0; i < mData.size(); i++) {
			ChartData d = mData.get(i);
			mPaint.setColor(COLORS[i % COLORS.length]);
			// Example: values 1 and 3 add up to 4 and give sweeps of 90 and 270 degrees.
			float sweep = 360 * d.getValue() / sum;
			canvas.drawArc(oval, start, sweep, true, mPaint);
			start += sweep;
			// Legend rows are 1.5 text heights apart, each with a square swatch one text height
			// tall ending on the row's text baseline.
			float y = text * 1.5f * (i + 1);
			canvas.drawRect(getWidth() / 2f + text, y - text, getWidth() / 2f + text * 2, y, mPaint);
			canvas.drawText(d.getName() + " " + df.format(d.getValue()), getWidth() / 2f + text * 2.5f, y,
					mTextPaint);
		}
	}
}
