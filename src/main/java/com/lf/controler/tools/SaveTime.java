/*
 * A singleton that returns the device clock through System.currentTimeMillis(). The context passed
 * to getInstance is not used.
 */
package com.lf.controler.tools;

import android.content.Context;

/**
 * The app's notion of "now".
 */
public class SaveTime {

	private static SaveTime mInstance;

	public static synchronized SaveTime getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SaveTime();
		}
		return mInstance;
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
