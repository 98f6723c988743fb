/*
 * Reads the display size in pixels from the resources' DisplayMetrics.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenParameter {

	/**
	 * {width, height} of the display in px.
	 */
	public static int[] getDisplayWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The values follow the current orientation, so they swap when the screen rotates.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
