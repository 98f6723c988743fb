/*
 * Fetches online settings and keeps them in memory: the share URL and, per platform name, its
 * display settings. getOnlineParams parses the answer on the download thread and then reports to
 * the caller on the main thread. getShareUrl and geThirdTaskMsgByPlatform only read what earlier
 * answers stored, so they give null values until a request has succeeded.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线参数: 分享地址, 各任务平台的显示配置。取自 /money/getConfig.json,
 * data: {"share_url":..., "platforms":[{"name":工厂名(不分大小写), "down_title":...}]}
 */
public class IncomeAllocationManager {
	private static IncomeAllocationManager instance;
	private Context mContext;
	/**
	 * Main-looper handler, so DataResponse callbacks always run on the UI thread whatever thread
	 * the download finishes on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mShareUrl;
	private Map<String, ThirdTaskMsg> mThirdTaskMsgs = new HashMap<String, ThirdTaskMsg>();

	private IncomeAllocationManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static IncomeAllocationManager getInstance(Context context) {
		if (instance == null)
			instance = new IncomeAllocationManager(context);
		return instance;
	}

	/**
	 * 请求在线参数, 结果在主线程回调
	 */
	public void getOnlineParams(final DataResponse<Boolean> response) {
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.mTag = "getOnlineParams" + System.currentTimeMillis();
		task.mId = task.mTag;
		task.mUrl = LocalConsts.HOST + "/money/getConfig.json?appKey=" + LocalConsts.APP_KEY
				+ "&codeversion=" + LocalConsts.CODE_VERSION;
		DownloadCenter.getInstance(mContext).start(task, new ApiResponseInserter() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				JSONObject data = t.optJSONObject("data");
				if (data != null) {
					mShareUrl = data.optString("share_url", null);
					JSONArray platforms = data.optJSONArray("platforms");
					// A missing platforms array skips the loop. Entries are added or replaced by
					// lower-cased name but never removed, so a platform left out of a later answer
					// keeps its old settings.
					for (int i = 0; platforms != null && i < platforms.length(); i++) {
						JSONObject p = platforms.optJSONObject(i);
						// Lower-casing here and in geThirdTaskMsgByPlatform makes the lookup
						// case-insensitive: a server name "ABC" and a factory name "Abc" both
						// become "abc".
						mThirdTaskMsgs.put(p.optString("name").toLowerCase(), new ThirdTaskMsg(p.optString("down_title", null)));
					}
				}
				// Success is reported even when data is missing, so true only means the server
				// answered with status ok.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						response.onSuccess(true);
					}
				});
			}

			@Override
			public void onErr(final int status, final String err) {
				super.onErr(status, err);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						response.onErr(status, err);
					}
				});
			}
		});
	}

	/**
	 * 分享(邀请)页地址, 未取到在线参数时为null
	 */
	public String getShareUrl() {
		return mShareUrl;
	}

	/**
	 * 平台的显示配置, 没有配置时各项为null
	 */
	public ThirdTaskMsg geThirdTaskMsgByPlatform(TuisFactory factory) {
		ThirdTaskMsg msg = mThirdTaskMsgs.get(factory.getFactoryName().toLowerCase());
		// Returns a fresh message with a null title instead of null, so callers can call
		// getDownTitle without checking.
		return msg == null ? new ThirdTaskMsg(null) : msg;
	}

	public static class ThirdTaskMsg {
		private String downTitle;

		ThirdTaskMsg(String downTitle) {
			this.downTitle = downTitle;
		}

		/**
		 * 下载步骤的名称
		 */
		public String getDownTitle() {
			return downTitle;
		}
	}
}
