/*
 * Creates and shows a new toast on each call; duration takes Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.lf.view.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message as a toast. Callers use it statically or through a kept instance.
 */
public class CustomToastShow {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
