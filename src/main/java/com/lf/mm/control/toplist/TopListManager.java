/*
 * Singleton that downloads all three ranking lists in one request, keeps them in memory and
 * announces the outcome by broadcast. Parsing happens on the download thread; the three lists are
 * swapped in together on the main thread, and the success broadcast follows, so a receiver reading
 * the getters sees the new data. A failed request keeps the previous lists.
 */
package com.lf.mm.control.toplist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.toplist.bean.ExchangeTopBean;
import com.lf.mm.control.toplist.bean.FriendTopBean;
import com.lf.mm.control.toplist.bean.IncomeTopBean;
import com.lf.mm.control.tool.ApiResponseInserter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜(兑换榜、收益榜、人气榜): requestTopList 取一次三个榜(getTopList.json), 结果以广播告知, 之后从 ge*TopList 读
 */
public class TopListManager {

	public static final String INTENT_RANKLIST_DATA_SUCCESS = "com.lf.linghua.ranklist.data.success";

	public static final String INTENT_RANKLIST_DATA_FAIL = "com.lf.linghua.ranklist.data.fail";

	private static final String TOP_LIST_URL = LocalConsts.HOST + "/money/getTopList.json";

	private static TopListManager mInstance;

	private Context mContext;

	private Handler mHandler;

	private List<ExchangeTopBean> mExchangeTopList = new ArrayList<ExchangeTopBean>();

	private List<IncomeTopBean> mIncomeTopList = new ArrayList<IncomeTopBean>();

	private List<FriendTopBean> mFriendTopList = new ArrayList<FriendTopBean>();

	private TopListManager(Context context) {
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized TopListManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TopListManager(context);
		}
		return mInstance;
	}

	public void requestTopList() {
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.mTag = "requestTopList" + System.currentTimeMillis();
		task.mId = task.mTag;
		// Only appKey is sent with the request.
		task.mUrl = TOP_LIST_URL + "?appKey=" + LocalConsts.APP_KEY;
		DownloadCenter.getInstance(mContext).start(task, new ApiResponseInserter() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				JSONObject data = t.optJSONObject("data");
				// A reply with status ok but no data is still reported as a failure.
				if (data == null) {
					mContext.sendBroadcast(new Intent(INTENT_RANKLIST_DATA_FAIL));
					return;
				}
				// Filling local lists first means readers never see a list that is half filled.
				final List<ExchangeTopBean> exchange = new ArrayList<ExchangeTopBean>();
				final List<IncomeTopBean> income = new ArrayList<IncomeTopBean>();
				final List<FriendTopBean> friend = new ArrayList<FriendTopBean>();
				JSONArray array = data.optJSONArray("exchange");
				// A missing array leaves only that list empty; the other lists still fill.
				for (int i = 0; array != null && i < array.length(); i++) {
					exchange.add(new ExchangeTopBean(array.optJSONObject(i)));
				}
				array = data.optJSONArray("income");
				for (int i = 0; array != null && i < array.length(); i++) {
					income.add(new IncomeTopBean(array.optJSONObject(i)));
				}
				array = data.optJSONArray("friend");
				for (int i = 0; array != null && i < array.length(); i++) {
					friend.add(new FriendTopBean(array.optJSONObject(i)));
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The lists are replaced rather than cleared, so a list a caller got
						// earlier keeps its old contents.
						mExchangeTopList = exchange;
						mIncomeTopList = income;
						mFriendTopList = friend;
						mContext.sendBroadcast(new Intent(INTENT_RANKLIST_DATA_SUCCESS));
					}
				});
			}

			@Override
			public void onErr(int status, String err) {
				super.onErr(status, err);
				// Sent straight from the download thread, not through the handler.
				mContext.sendBroadcast(new Intent(INTENT_RANKLIST_DATA_FAIL));
			}
		});
	}

	/**
	 * Returns the live list, which is empty until the first success.
	 */
	public List<ExchangeTopBean> geExchangeTopList() {
		return mExchangeTopList;
	}

	public List<IncomeTopBean> geIncomeTopList() {
		return mIncomeTopList;
	}

	public List<FriendTopBean> geFriendTopList() {
		return mFriendTopList;
	}
}
