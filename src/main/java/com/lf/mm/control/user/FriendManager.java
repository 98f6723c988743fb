package com.lf.mm.control.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.bean.FriendBean;
import com.lf.mm.control.user.bean.FriendListBean;
import com.lf.mm.control.user.bean.ScreenUser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收徒: 分页取绑定了本用户邀请码的好友(getFriends.json, page 从0开始)
 */
public class FriendManager {

	private static final String FRIEND_LIST_URL = LocalConsts.HOST + "/money/getFriends.json";

	private static FriendManager mInstance;

	private Context mContext;

	private Handler mHandler;

	private FriendManager(Context context) {
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized FriendManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FriendManager(context);
		}
		return mInstance;
	}

	public void getFriends(int page, int pageSize, final DataResponse<FriendListBean> response) {
		ScreenUser user = UserManager.getInstance(mContext).getUser();
		if (user == null) {
			response.onErr(-9, "请先登录");
			return;
		}
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.mTag = "getFriends" + System.currentTimeMillis();
		task.mId = task.mTag;
		task.mUrl = FRIEND_LIST_URL + "?user_id=" + user.getUserId() + "&appKey=" + LocalConsts.APP_KEY
				+ "&page=" + page + "&size=" + pageSize;
		DownloadCenter.getInstance(mContext).start(task, new ApiResponseInserter() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				JSONObject data = t.optJSONObject("data");
				final FriendListBean bean = new FriendListBean(data == null ? 0 : data.optInt("total_num"));
				JSONArray list = data == null ? null : data.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					bean.getFriendBeans().add(new FriendBean(list.optJSONObject(i)));
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						response.onSuccess(bean);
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
}
