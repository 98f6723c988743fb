/* Stand-in for the DuoMeng (多盟) offer wall SDK: the wall has no offers and a balance of 0. */
package cn.dow.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.dow.android.listener.DLoadListener;
import cn.dow.android.listener.DataListener;
import cn.dow.android.listener.DownloadListener;

/**
 * 多盟积分墙: 回答都在主线程
 */
public class DOW {
	private static DOW mInstance;
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private DOW(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DOW getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DOW(context);
		}
		return mInstance;
	}

	public void init() {
	}

	public void init(String userId, final DLoadListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess();
			}
		});
	}

	public void setUserId(String userId) {
	}

	public void onAOWLaunch() {
	}

	/**
	 * 打开积分墙
	 */
	public void show(Context context) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "暂无任务", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 积分: 已消费, 总数
	 */
	public void checkPoints(DataListener listener) {
		answer(listener, Double.valueOf(0), Double.valueOf(0));
	}

	/**
	 * 没有广告时列表为null
	 */
	public void getNormalAdList(Context context, int page, DataListener listener) {
		answer(listener, (Object) null);
	}

	public void getReopenAdList(Context context, int page, DataListener listener) {
		answer(listener, (Object) null);
	}

	public void getAdDetail(Context context, int adId, final DataListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError("no such ad");
			}
		});
	}

	public void registerDownLoadListener(DownloadListener listener) {
	}

	public void download(Context context, int adId, String packageName) {
	}

	private void answer(final DataListener listener, final Object... args) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(args);
			}
		});
	}
}
