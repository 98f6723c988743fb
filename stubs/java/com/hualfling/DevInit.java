/* Stand-in for the DianLe (点乐) offer wall SDK: the wall has no offers, so no points are added. */
package com.hualfling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 点乐积分墙
 */
public class DevInit {

	public static void setCurrentUserID(Context context, String userId) {
	}

	/**
	 * 做一个广告任务: 没有这个广告, 积分添加失败
	 */
	public static void download(Context context, final String id, AdType type, final OnAddPointsListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.addPointsFailed(id);
			}
		});
	}
}
