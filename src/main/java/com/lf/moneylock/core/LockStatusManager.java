/*
 * Applies the "screen_switcher" setting to the lock screen. When it is off, the screen-off
 * listener stops and the system keyguard is re-enabled. When it is on, the listener starts, the
 * keyguard is disabled, and the lock activity is shown at once if the device is locked or the
 * screen is off. The same check runs again on each "action_settings_refresh" broadcast whose key
 * is "screen_switcher".
 */
package com.lf.moneylock.core;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.lf.view.tools.settings.Settings;

public class LockStatusManager {
	private Context mContext;
	private KeyguardManager.KeyguardLock mKeyguardLock =null;

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_settings_refresh")) {
				String key = intent
						.getStringExtra("key_settings_refresh");
				if ("screen_switcher".equals(key)) {
					refreshLockScreenStatus();
				}
			}
		}
	};

	public LockStatusManager(Context context) {
		mContext = context.getApplicationContext();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_settings_refresh");
		// The receiver is registered on the application context, so it stays registered beyond any
		// activity that created this object.
		mContext.registerReceiver(mReceiver, intentFilter);
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = km.newKeyguardLock("mobi.screensaver");
	}

	public void refreshLockScreenStatus() {
		if (!Settings.getInstance(mContext).getBooleanSettingValue(
				"screen_switcher")) {
			ShowScreenCenter.getInstance(mContext).closeShowScreen();
			mKeyguardLock.reenableKeyguard();
		} else {
			ShowScreenCenter.getInstance(mContext).openShowScreen();
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock.disableKeyguard();
			KeyguardManager km = (KeyguardManager) mContext
					.getSystemService(Context.KEYGUARD_SERVICE);
			// The lock activity is shown here only when the device is already locked or the screen
			// is off; otherwise the screen-off receiver in ShowScreenCenter shows it later.
			if (km.inKeyguardRestrictedInputMode()||
					   !((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
				ShowScreenCenter.getInstance(mContext).showSaver(mContext);
			}
		}
	}
}
