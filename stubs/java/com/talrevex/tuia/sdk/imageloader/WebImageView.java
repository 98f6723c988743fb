/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk.imageloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 加载网络图片的ImageView: 先显示占位图, 后台下载, 主线程显示并回调
 */
public class WebImageView extends ImageView {
	private static ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ImageLoaderCalback mCallback;
	private Future<?> mFuture;
	/* 每次加载加一, 旧的加载结果不再显示 */
	private int mLoadId = 0;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadCallback(ImageLoaderCalback callback) {
		mCallback = callback;
	}

	/**
	 * 加载失败时保留占位图, 仍算加载完成; 没有占位图才算失败
	 */
	public void setImageUrl(final String url, final int placeholderResId) {
		stopCurrentFuture(true);
		final int loadId = mLoadId;
		if (placeholderResId != 0) {
			setImageResource(placeholderResId);
		}
		mFuture = mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loadId != mLoadId) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						}
						if (mCallback != null) {
							if (bitmap != null || placeholderResId != 0) {
								mCallback.finish();
							} else {
								mCallback.failed();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 取消正在进行的加载
	 */
	public void stopCurrentFuture(boolean mayInterruptIfRunning) {
		mLoadId++;
		if (mFuture != null) {
			mFuture.cancel(mayInterruptIfRunning);
			mFuture = null;
		}
	}

	private Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
