/* Stand-in part of the Tuia ad SDK: the ad network is a stand-in, so there is no key to read or session to open. */
package com.talrevex.tuia.sdk;

import android.content.Context;

/**
 * 推啊广告SDK入口
 */
public class TuiaSDK {
	/* 替身广告网络的应用key */
	public static final String APP_KEY = "standin";

	public static void init(Context context) {
	}

	public static void destroy(Context context) {
	}
}
