/* Stand-in for the Umeng share SDK's log. */
package com.umeng.socialize.utils;

/**
 * 友盟的日志, 转给系统日志
 */
public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
