/* Stand-in for the Waps (万普) offer wall SDK: the wall has no offers and the balance stays 0. */
package com.lfwx.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 万普积分墙: 回答都在主线程
 */
public class AppConnect {
	private static AppConnect mInstance;
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private AppListener mCloseListener;

	private AppConnect(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AppConnect getInstance(String appId, String pid, Context context) {
		return getInstance(context);
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppConnect(context);
		}
		return mInstance;
	}

	/**
	 * 打开积分墙: 没有任务, 提示后即关闭
	 */
	public void showOffers(Context context) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "暂无任务", Toast.LENGTH_SHORT).show();
				if (mCloseListener != null) {
					mCloseListener.onOffersClose();
				}
			}
		});
	}

	public void getPoints(final UpdatePointsListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.getUpdatePoints("积分", 0);
			}
		});
	}

	/**
	 * 余额总是0, 没有可扣的积分
	 */
	public void spendPoints(int points, UpdatePointsListener listener) {
	}

	public void setOffersCloseListener(AppListener listener) {
		mCloseListener = listener;
	}

	public void setDownloadListener(AppListener listener) {
	}

	public void downloadAd_Pri(Context context, String url, String title) {
	}
}
