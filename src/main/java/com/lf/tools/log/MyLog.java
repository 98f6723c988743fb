/*
 * Writes info-level log lines under the tag MyLog.
 */
package com.lf.tools.log;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class MyLog {

	public static void i(String msg) {
		Log.i("MyLog", msg);
	}
}
