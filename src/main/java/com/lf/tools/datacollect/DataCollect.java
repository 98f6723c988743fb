/*
 * Sends analytics events through MobclickAgent. For once-events it keeps one flag per key in the
 * private preferences file data_collect_once, so each is sent a single time per install.
 */
package com.lf.tools.datacollect;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

/**
 * Analytics events, sent through the analytics SDK. A "once" event is sent only the first time
 * (per event id and label) on this install.
 */
public class DataCollect {

	private static DataCollect mInstance;
	private SharedPreferences mPreferences;

	private DataCollect(Context context) {
		// The application context keeps the singleton from holding an activity.
		mPreferences = context.getApplicationContext().getSharedPreferences("data_collect_once", Context.MODE_PRIVATE);
	}

	public static DataCollect getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataCollect(context);
		}
		return mInstance;
	}

	public void onceEvent(Context context, String eventId) {
		onceEvent(context, eventId, null);
	}

	public void onceEvent(Context context, String eventId, String label) {
		// Event share with label wx uses the key share/wx; without a label the key is the event id
		// alone.
		String key = label == null ? eventId : eventId + "/" + label;
		if (!mPreferences.getBoolean(key, false)) {
			// commit writes synchronously, so the flag is stored before the event is sent.
			mPreferences.edit().putBoolean(key, true).commit();
			addEvent(context, eventId, label);
		}
	}

	public void addEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public void addEvent(Context context, String eventId, String label) {
		if (label == null) {
			MobclickAgent.onEvent(context, eventId);
		} else {
			MobclickAgent.onEvent(context, eventId, label);
		}
	}
}
