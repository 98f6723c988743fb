/*
 * Draws a line linking the point image of the first child row to that of the last, through the
 * rows between. The line runs from the bottom center of the first point to the top center of the
 * last, in this view's coordinates. Fewer than two children draw no line.
 */
package com.lf.mm.activity.content.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lf.mm.view.tools.UnScrollListView;
import com.mobi.tool.R;

public class MySideTaskListView extends UnScrollListView {

	private Paint mPaint;

	public MySideTaskListView(Context context) {
		super(context);
		initPaint();
	}

	public MySideTaskListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getChildCount() >= 2) {

			View view1 = getChildAt(0);
			View point1 = view1.findViewById(R.id(getContext(),
					"subtask_info_image_point"));

			View view2 = getChildAt(getChildCount() - 1);
			View point2 = view2.findViewById(R.id(getContext(),
					"subtask_info_image_point"));

			// Adds the child's offset to the point's offset; a point at x 10, 20px wide, in a
			// child at x 5 gives startX 25.
			float startX = point1.getX() + view1.getX() + point1.getWidth() / 2;
			float startY = point1.getY() + view1.getY() + point1.getHeight();

			float endX = point2.getX() + view2.getX() + point2.getWidth() / 2;
			float endY = point2.getY() + view2.getY();

			canvas.drawLine(startX, startY, endX, endY, mPaint);
		}
	}

	/**
	 * Two-pixel antialiased stroke in the layout line color from resources.
	 */
	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(getContext().getResources().getColor(
				R.color(getContext(), "ssmm_color_layout_line")));
		mPaint.setStrokeWidth(2);
	}

}
