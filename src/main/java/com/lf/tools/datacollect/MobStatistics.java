/*
 * Static shortcut that sends one labelled analytics event through MobclickAgent, without
 * DataCollect's once-only bookkeeping.
 */
package com.lf.tools.datacollect;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * One analytics event with a label, through the analytics SDK.
 */
public class MobStatistics {

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}
}
