/*
 * Application start-up that, only in the main process (the one named after the package), calls the
 * inherited openKeepAlive, starts the repeating alarm and applies the lock-screen switch setting.
 */
package com.lf.moneylock.core;

import com.lf.app.App;
import com.mobi.screensaver.controler.tools.NDKApplication;

public class LockScreenApplication extends NDKApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		App.onCreate(this);
		String pname = App.getCurProcessName(this);
		if (pname.equals(this.getPackageName())) {
			openKeepAlive();
			ALiveManager.getInstance(this).openALive();
			new LockStatusManager(this).refreshLockScreenStatus();
		}
	}

	@Override
	public void checkAlive(String call, String value, String apkList) {
	}

}
