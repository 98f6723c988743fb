/* Stand-in for the Umeng analytics SDK: nothing is counted or sent. */
package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计: 页面和事件统计, 这里都不做任何事(任何线程都可调用)
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
