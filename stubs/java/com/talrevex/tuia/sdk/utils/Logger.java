/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk.utils;

import android.util.Log;

/**
 * SDK的日志
 */
public class Logger {
	private static Logger mLogger = new Logger();

	public static Logger jLog() {
		return mLogger;
	}

	public void e(String msg) {
		Log.e("TuiaSDK", msg);
	}
}
