/*
 * Draws a bar chart on a plain View. setData and setBarColor only store state and call invalidate;
 * onDraw recomputes the whole layout from the current size on every pass. Each item gets an equal
 * horizontal slot, a bar half the slot wide is centred in it, with the value above the bar and the
 * name below the baseline.
 */
package com.lf.mm.control.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图: 每项一根柱子, 从左到右按给的顺序, 柱高按最大值缩放, 数值写在柱顶, 名称写在下面
 */
public class BarChart extends View {

	List<ChartData> mData = new ArrayList<ChartData>();

	private Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBarPaint.setColor(Color.GRAY);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Text size is 12 dp in pixels; onDraw also uses it for the top and bottom margins.
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setBarColor(int color) {
		mBarPaint.setColor(color);
		invalidate();
	}

	public void setData(List<ChartData> data) {
		mData = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData.size() == 0) {
			return;
		}
		// Heights are scaled against the largest value, which starts at 0.
		float max = 0;
		for (ChartData d : mData) {
			max = Math.max(max, d.getValue());
		}
		float text = mTextPaint.getTextSize();
		// Two text heights are kept free above for value labels and below for names.
		float top = text * 2;
		float bottom = getHeight() - text * 2;
		// Example: a 600 px wide view with 3 items gives 200 px slots, centres at 100, 300 and
		// 500, and bars 100 px wide.
		float slot = (float) getWidth() / mData.size();
		DecimalFormat df = new DecimalFormat("0.##");
		for (int i = 0; i < mData.size(); i++) {
			ChartData d = mData.get(i);
			float cx = slot * i + slot / 2;
			// Example: height 300 px and text 30 px give a 180 px span, so a value half the
			// maximum gets a 90 px bar; when every value is 0 the bars are flat instead of
			// dividing by zero.
			float h = max == 0 ? 0 : (bottom - top) * d.getValue() / max;
			canvas.drawRect(cx - slot / 4, bottom - h, cx + slot / 4, bottom, mBarPaint);
			// The value label's baseline sits half a text height above the bar top, and decimals
			// are cut to at most two, so 2.5 shows as "2.5" and 3.0 as "3".
			canvas.drawText(df.format(d.getValue()), cx, bottom - h - text / 2, mTextPaint);
			canvas.drawText(d.getName(), cx, bottom + text * 1.5f, mTextPaint);
		}
	}
}
