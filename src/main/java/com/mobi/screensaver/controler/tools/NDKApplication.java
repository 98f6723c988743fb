/*
 * Abstract Application base whose openKeepAlive hook is empty here and whose subclasses must
 * implement checkAlive to receive the call, value and apk list strings.
 */
package com.mobi.screensaver.controler.tools;

import android.app.Application;

/**
 * Base application of the lock screen. The keep-alive here is Java only: the app's own
 * ALiveManager alarm keeps the process running, so openKeepAlive has no native daemon to start.
 */
public abstract class NDKApplication extends Application {

	protected void openKeepAlive() {
	}

	/**
	 * Called back by the keep-alive watcher with what it found.
	 */
	public abstract void checkAlive(String call, String value, String apkList);
}
