/*
 * Reports whether this app's package name appears in the secure setting that lists enabled
 * notification listeners; a missing setting counts as not enabled.
 */
package com.lf.mm.activity.content;

import android.content.Context;
import android.provider.Settings;

/**
 * 任务界面的工具
 */
final class Utils {

	/**
	 * 本应用是否在已开启的通知监听列表中
	 */
	static boolean isEnabled(Context context) {
		String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		return listeners != null && listeners.contains(context.getPackageName());
	}
}
