/*
 * Creating an instance installs it as the process-wide default handler, chained in front of
 * whatever handler was set before. The context argument is not used.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.util.Log;

/**
 * Installs itself as the default handler: logs an uncaught exception, then hands it to the
 * handler that was there before.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefault;

	public UncaughtExceptionHandler(Context context) {
		// The previous handler is saved before being replaced so it can still run afterwards, for
		// example the platform's handler that ends the process.
		mDefault = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("UncaughtException", thread.getName(), ex);
		// When no handler existed before, the exception is only logged.
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}
