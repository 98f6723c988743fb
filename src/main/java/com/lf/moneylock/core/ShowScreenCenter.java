/*
 * Process-wide singleton, built on the application context, that shows LockScreenActivity whenever
 * the screen turns off, provided no call is active and the "screen_switcher" setting is on.
 * openShowScreen registers the screen receiver and closeShowScreen unregisters it. Screen-on is in
 * the filter but the receiver ignores it.
 */
package com.lf.moneylock.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lf.mm.activity.content.LockScreenActivity;
import com.lf.view.tools.settings.Settings;

public class ShowScreenCenter {

	private Context mContext;
	private static ShowScreenCenter mInstance = null;

	private ShowScreenCenter(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ShowScreenCenter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ShowScreenCenter(context);
		}
		return mInstance;
	}

	public void openShowScreen() {
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Intent.ACTION_SCREEN_OFF);
		ifilter.addAction(Intent.ACTION_SCREEN_ON);
		mContext.registerReceiver(mReceiver, ifilter);
	}

	public void closeShowScreen() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example when closing before any open; the exception is caught and
			// logged.
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (!isCalling()) {
					if (Settings.getInstance(mContext).getBooleanSettingValue(
							"screen_switcher")) {
						showSaver(mContext);
					}
				}
			}
		}
	};

	/**
	 * 判断此手机是否正在通话
	 * 
	 * @return boolean
	 */
	private boolean isCalling() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int callState = tm.getCallState();
		// Both ringing and off-hook count as calling, so the lock screen is not pushed over an
		// incoming or ongoing call.
		return callState != TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * The caller's context is used to start the activity, not the field.
	 */
	public void showSaver(Context context) {
		try {
			Intent it = new Intent();
			// NEW_TASK is needed because the context passed in may be the application context or a
			// receiver's context, which have no activity task to join.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			it.setClass(context, LockScreenActivity.class);
			context.startActivity(it);
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
