/*
 * Fetches news lists for the lock screen from a Sina list service. matchGroup translates numeric
 * group ids into channel names and back. The inner MyLoader downloads and parses one channel at a
 * time and skips a load that is already running or finished. On new data it reports the items to
 * the load listener under the numeric id, and show opens an item's link in WebActivity.
 */
package com.lf.moneylock.infomation.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.Result;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationPlatformInterface;
import com.lf.view.tools.activity.WebActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sina extends InformationPlatformInterface {
	private Context mContext;
	private MyLoader mLoader;

	public Sina(Context context) {
		super(context);
		this.mContext = context;
		mLoader = new MyLoader(context);
	}

	@Override
	public void load(String mainTimeGroupId) {
		// Passes the raw id, because MyLoader.loadResource does the translation itself, unlike
		// refresh.
		mLoader.loadResource(mainTimeGroupId);
	}

	@Override
	public void show(Information information, Activity activity) {
		if (information != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, WebActivity.class);
			intent.putExtra("showUri", information.mUrl);
			intent.putExtra("title", information.mTitle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// mContext need not be an activity, so the new-task flag is set before starting
			// WebActivity from it.
			mContext.startActivity(intent);
		}
	}

	@Override
	public String getPlatFormId() {
		return Sina.class.getName();
	}

	@Override
	public String matchGroup(String mainTimeGroupId) {
		// Maps in both directions, and the first matching branch wins. For example, "3" gives
		// "news_toutiao" and "news_toutiao" gives "3". Ids "2", "6", "9" and "11" map to
		// themselves, and an unknown id or null gives null.
		return "1".equals(mainTimeGroupId) ? "news_ent" : "2".equals(mainTimeGroupId) ? "2"
				: "3".equals(mainTimeGroupId) ? "news_toutiao" : "4".equals(mainTimeGroupId) ? "news_sports" : 
					"5".equals(mainTimeGroupId) ? "hdpic_story" : "6".equals(mainTimeGroupId) ? "6"
				: "7".equals(mainTimeGroupId) ? "news_auto" : "8".equals(mainTimeGroupId) ? "news_tech"
				: "9".equals(mainTimeGroupId) ? "9" : "10".equals(mainTimeGroupId) ? "news_finance"
				: "11".equals(mainTimeGroupId) ? "11" : 
					"news_ent".equals(mainTimeGroupId) ? "1" : "2".equals(mainTimeGroupId) ? "2"
				: "news_toutiao".equals(mainTimeGroupId) ? "3" : "news_sports".equals(mainTimeGroupId) ? "4"
				: "hdpic_story".equals(mainTimeGroupId) ? "5" : "6".equals(mainTimeGroupId) ? "6"
				: "news_auto".equals(mainTimeGroupId) ? "7" : "news_tech".equals(mainTimeGroupId) ? "8"
				: "9".equals(mainTimeGroupId) ? "9" : "news_finance".equals(mainTimeGroupId) ? "10"
				: "11".equals(mainTimeGroupId) ? "11": null;
	}

	@Override
	public void refresh(String mainTimeGroupId) {
		// Translates here because refreshResource, unlike loadResource, is not overridden to do
		// it.
		mLoader.refreshResource(matchGroup(mainTimeGroupId));
	}

	public class MyLoader extends FenYeMapLoader<Information> {

		public MyLoader(Context context) {
			super(context);
		}

		@Override
		public void loadResource(String infomationGroupId) {
			// getLoadingStatus translates the id itself, so it is called with the numeric id. A
			// channel that is already loading or loaded is not requested again.
			if (getLoadingStatus(infomationGroupId) == NetLoader.EnumLoadingStatus.Loading
					|| getLoadingStatus(infomationGroupId) == NetLoader.EnumLoadingStatus.LoadSuccess) {
				return;
			}
			infomationGroupId = matchGroup(infomationGroupId);
			// Ids with no channel are dropped with no request and no listener call.
			if (infomationGroupId != null) {
				super.loadResource(infomationGroupId);
			}
		}

		@Override
		public ArrayList<Information> get(String infomationGroupId) {
			// An unmapped id returns an empty list without consulting the base loader.
			infomationGroupId = matchGroup(infomationGroupId);
			if (infomationGroupId == null) {
				return new ArrayList<Information>();
			} else {
				return super.get(infomationGroupId);
			}
		}

		@Override
		protected String getClassIdKey() {
			// Returns "channel", the same name that initDownloadTask declares as a required
			// parameter.
			return "channel";
		}

		@Override
		protected DownloadCheckTask initDownloadTask() {
			DownloadCheckTask task = new DownloadCheckTask();
			task.mIsSimple = true;
			task.mUrl = "http://api.sina.cn/sinago/list.json";
			task.addMustParams("channel");// 分类id
			return task;
		}

		@Override
		protected String getPageIndexNameOnWeb() {
			return null;
		}

		@Override
		protected String getPageCountNameOnWeb() {
			return null;
		}

		@Override
		protected Result<ArrayList<Information>> onParse(String mTaskResult) {
			Result<ArrayList<Information>> result = new Result<ArrayList<Information>>();
			result.mBean = new ArrayList<Information>();
			try {
				// Expects an object of the form {"status": "0", "data": {"list": [...]}}. Any
				// other status fails with "err", and a JSON error fails with the exception text,
				// keeping any items already added.
				JSONObject allJo = new JSONObject(mTaskResult);
				String code = allJo.getString("status");
				if ("0".equals(code)) {

					JSONObject infoJo = allJo.getJSONObject("data");
					JSONArray resultJA = infoJo.getJSONArray("list");
					for (int i = 0; i < resultJA.length(); i++) {
						JSONObject resultJo = resultJA.getJSONObject(i);
						Information bean = onParseBean(resultJo);
						if (bean != null) {
							result.mBean.add(bean);
						}
					}
					result.mIsSuccess = true;
				} else {
					result.mIsSuccess = false;
					result.mMessage = "err";
				}
			} catch (Exception e) {
				result.mIsSuccess = false;
				result.mMessage = e.toString();
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public Information onParseBean(JSONObject resultJo) {
			JSONObjectTool jsonTool = new JSONObjectTool(resultJo);
			Information bean = new Information();
			try {
				// Fields are read in order, so an exception leaves the later ones unset, but the
				// bean is still returned.
				bean.mIconUrl = jsonTool.getString("kpic");
								
				bean.mId = jsonTool.getString("id");
			
				bean.mTime = jsonTool.getString("pubDate");
				// Every item gets group id "0", regardless of the channel it came from.
				bean.mInformationGroupId = "0";
				bean.mPlatformID = getPlatFormId();
				bean.mPlatFormName = "Sina";
				bean.mSubTitle = "";
				bean.mTitle = jsonTool.getString("title");
				bean.mUrl = jsonTool.getString("link");
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		public NetLoader.EnumLoadingStatus getLoadingStatus(String infomationGroupId) {
			// Translates the numeric id so the status is looked up under the channel name.
			infomationGroupId = matchGroup(infomationGroupId);
			return super.getLoadingStatus(infomationGroupId);
		}
		
		@Override
		protected void onDataRefresh(String classId, ArrayList<Information> newT, Object... objects) {
			// The base class processes the data first, then it is reported under the numeric id;
			// for example, "news_tech" is reported as "8".
			super.onDataRefresh(classId, newT, objects);
			if (getInformationLoadListener() != null) {
				getInformationLoadListener().onLoad(InformationLoadListener.STATUS_SUCCESS, getPlatFormId(), matchGroup(classId), newT);
			}
		}

	}

}
