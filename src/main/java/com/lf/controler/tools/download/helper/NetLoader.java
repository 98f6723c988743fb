/*
 * Runs one download per load and reports it. loadWithParams builds the task through
 * initDownloadTask and adds the caller's parameters. It then either parses a cached answer for the
 * same URL again or starts the download through DownloadCenter. The body goes to parse on the main
 * thread, and over() sets the status and broadcasts on getAction(), echoing the parameters. The
 * status moves from UnLoad to Loading, then to LoadSuccess or LoadFail.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One request per load: the subclass builds the task, the parameters are added to it, the
 * answer is parsed on the main thread (parse gives "OK" on success) and the outcome is broadcast
 * on getAction(). An answer parsed OK is reused for the same URL while the refresh time lasts.
 */
public abstract class NetLoader {

	public enum EnumLoadingStatus {
		UnLoad, Loading, LoadSuccess, LoadFail
	}

	private Context mContext;
	private NetRefreshBean mRefreshTime;
	private EnumLoadingStatus mStatus = EnumLoadingStatus.UnLoad;
	/**
	 * Holds the last answer that parsed OK for each URL, with its time in mCacheTime; entries are
	 * only added or replaced, never removed.
	 */
	private Map<String, String> mCache = new HashMap<String, String>();
	private Map<String, Long> mCacheTime = new HashMap<String, Long>();
	/**
	 * Bound to the main looper, so parse and the broadcast run there whatever thread reports the
	 * download.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public NetLoader(Context context) {
		mContext = context;
	}

	/** "OK" when the answer was good, otherwise the reason (may be null). */
	public abstract String parse(String result, Object... objects);

	public abstract DownloadCheckTask initDownloadTask();

	public void setRefreshTime(NetRefreshBean refreshTime) {
		mRefreshTime = refreshTime;
	}

	public Context getContext() {
		return mContext;
	}

	public String getAction() {
		return LoadUtils.getAction(mContext, this);
	}

	EnumLoadingStatus getLoadingStatus() {
		return mStatus;
	}

	public void loadWithParams(Map<String, String> params) {
		// A copy of the caller's map, so later changes by the caller don't alter the request or
		// the echoed extras; null gives an empty map.
		final Map<String, String> echo = new HashMap<String, String>();
		if (params != null) {
			echo.putAll(params);
		}
		DownloadCheckTask task = initDownloadTask();
		for (Map.Entry<String, String> entry : echo.entrySet()) {
			task.addParams(entry.getKey(), entry.getValue());
		}
		// Fails early with a broadcast, without passing through Loading.
		if (!task.checkParams()) {
			over(false, "missing parameter", echo);
			return;
		}
		final String url = task.mUrl;
		mStatus = EnumLoadingStatus.Loading;
		Long time = mCacheTime.get(url);
		// Reuse needs a refresh time and an age strictly below its lifetime, so a Server refresh
		// time (lifetime 0) always downloads. The reused answer is parsed again synchronously,
		// before this method returns.
		if (time != null && mRefreshTime != null
				&& System.currentTimeMillis() - time < mRefreshTime.getLifetime()) {
			done(url, mCache.get(url), echo);
			return;
		}
		DownloadCenter.getInstance(mContext).start(task, new DownloadListener() {

			@Override
			public void onDownloadStart(DownloadTask task) {
			}

			@Override
			public void onDownloadRefresh(DownloadTask task, int progress) {
			}

			@Override
			public void onDownloadPause(DownloadTask task) {
			}

			@Override
			public void onDownloadOver(int flag, DownloadTask task, InputStream is) {
				String text = null;
				// Only flag -3 with a stream yields a body; any other outcome, or a read error,
				// ends as "network error".
				if (flag == -3 && is != null) {
					try {
						text = StringUtil.from(is);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final String body = text;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (body == null) {
							over(false, "network error", echo);
						} else {
							done(url, body, echo);
						}
					}
				});
			}
		});
	}

	private void done(String url, String text, Map<String, String> echo) {
		String message;
		try {
			// Called without extra objects. A RuntimeException from the subclass becomes the
			// failure message instead of propagating out of the main-thread callback.
			message = parse(text);
		} catch (RuntimeException e) {
			e.printStackTrace();
			message = e.toString();
		}
		boolean ok = "OK".equals(message);
		if (ok) {
			mCache.put(url, text);
			mCacheTime.put(url, System.currentTimeMillis());
		}
		over(ok, message, echo);
	}

	private void over(boolean ok, String message, Map<String, String> echo) {
		// The status is set before the broadcast, so receivers that query the loader see the final
		// state.
		mStatus = ok ? EnumLoadingStatus.LoadSuccess : EnumLoadingStatus.LoadFail;
		LoadUtils.sendBroadcast(mContext, getAction(), ok, message, echo);
	}
}
