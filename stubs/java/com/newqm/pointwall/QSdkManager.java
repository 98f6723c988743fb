/* Stand-in for the QuMi (趣米) offer wall SDK: the wall has no offers. */
package com.newqm.pointwall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 趣米积分墙
 */
public class QSdkManager {
	private static QSdkManager mInstance = new QSdkManager();
	private static Context mContext;

	public static void init(Context context, String pid, String aid) {
		mContext = context.getApplicationContext();
	}

	public static QSdkManager getsdkInstance() {
		return mInstance;
	}

	public static QSdkManager getsdkInstance(Context context) {
		mContext = context.getApplicationContext();
		return mInstance;
	}

	public void initOfferAd(Context context) {
	}

	/**
	 * 打开积分墙, 没有任务也就没有积分通知
	 */
	public void showOffers(QEarnNotifier notifier) {
		if (mContext == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "暂无任务", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
