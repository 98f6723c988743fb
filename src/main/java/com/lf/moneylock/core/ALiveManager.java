package com.lf.moneylock.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Process-wide singleton that keeps a repeating wakeup alarm sending the ACTION_SYSTEM_ALARM
 * broadcast.
 */
public class ALiveManager {

	public final static String ACTION_SYSTEM_ALARM = "action_systerm_alarm";

	private static ALiveManager mInstance;
	private Context mContext;

	private AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent;


	/**
	 * Not synchronized; the first caller's context is kept until release().
	 */
	public static ALiveManager getInstance(Context context) {
		if (mInstance==null) {
			mInstance = new ALiveManager(context);
		}
		return mInstance;
	}

	private ALiveManager(Context context) {
		mContext = context;
		initAM();
	}

	public void openALive() {
		openAMALive();
	}
	
	public void closeALive(){
		closeAMALive();
	}

	/**
	 * After this, getInstance builds a fresh manager, so references to the released instance
	 * should be dropped.
	 */
	public void release() {
		mContext = null;
		try {
			mAlarmManager.cancel(mPendingIntent);
		} catch (Exception e) {
		}
		if (mPendingIntent != null) {
			mPendingIntent.cancel();
		}
		mAlarmManager = null;
		mPendingIntent = null;
		mInstance = null;
	}

	private void initAM() {
		mAlarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction(ACTION_SYSTEM_ALARM);
		// Limited to this package, so the manifest's BootBroadcastReceiver gets it on Android 8+.
		intent.setPackage(mContext.getPackageName());
		// Request code 0 and an action-and-package intent, so cancel() matches any PendingIntent
		// built the same way.
		mPendingIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, 0);

	}

	private void openAMALive() {
		long firstTime = SystemClock.elapsedRealtime();
		// Fires at once, then every 3 seconds of elapsed time, waking the device even while
		// asleep.
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				firstTime, 3 * 1000L, mPendingIntent);

	}
	
	private void closeAMALive(){
		if(mAlarmManager!=null){
			mAlarmManager.cancel(mPendingIntent);
		}
	}

}
