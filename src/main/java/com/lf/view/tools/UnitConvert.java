/*
 * Converts dp to whole pixels by the display density.
 */
package com.lf.view.tools;

import android.content.Context;

/**
 * Converts between dp and px.
 */
public class UnitConvert {

	public static int DpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5 px, which
		// gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
