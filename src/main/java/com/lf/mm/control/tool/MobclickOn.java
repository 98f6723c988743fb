/*
 * Thin static wrapper that forwards an event id to the analytics agent.
 */
package com.lf.mm.control.tool;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Sends an analytics event.
 */
public class MobclickOn {

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}
}
