/* Stand-in for the ZY (掌易) offer wall SDK; its AdInterface is left out, so ZY tasks stay hidden. */
package com.zy.phone;

import android.content.Context;

/**
 * 掌易积分墙初始化
 */
public class SDKInit {

	public static void initAd(Context context, String adpCode, String userId) {
	}

	public static void initAdList(Context context) {
	}
}
