/* Stand-in for the DianRu (点入) offer wall SDK: the wall has no offers. */
package com.yql.dr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 点入积分墙
 */
public class DRSdk {

	public static void initialize(Context context, boolean debug, String userId) {
	}

	public static void setUserId(String userId) {
	}

	public static void showOfferWall(final Context context, int type) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "暂无任务", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
