/*
 * Sends an analytics event at most once per key, remembering sent keys in a private preferences
 * file.
 */
package com.lf.mm.control.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

/**
 * Sends an analytics event (with its label) only the first time on this install.
 */
public class MobclickOnce {

	public static void onceEvent(Context context, String eventId) {
		if (first(context, eventId)) {
			MobclickAgent.onEvent(context, eventId);
		}
	}

	public static void onceEvent(Context context, String eventId, String label) {
		// The label is part of the key, so event "a" with labels "x" and "y" is sent once for
		// each.
		if (first(context, eventId + "|" + label)) {
			MobclickAgent.onEvent(context, eventId, label);
		}
	}

	private static boolean first(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("mobclick_once", Context.MODE_PRIVATE);
		if (sp.contains(key)) {
			return false;
		}
		// The key is saved before the event goes out, so it counts as sent even if sending fails.
		sp.edit().putBoolean(key, true).commit();
		return true;
	}
}
