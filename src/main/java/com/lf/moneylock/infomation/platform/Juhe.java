/*
 * Fetches news items for the lock screen from the Juhe headline service. Callers use numeric group
 * ids, which matchGroup turns into the service's type names and back again. The inner MyLoader
 * downloads and parses one type's list, with a one-hour refresh time. When new data arrives,
 * onDataRefresh maps the type back to the numeric id and hands the items to the load listener, and
 * show opens an item's url in WebActivity.
 */
package com.lf.moneylock.infomation.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.controler.tools.download.helper.Result;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationPlatformInterface;
import com.lf.view.tools.activity.WebActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Juhe extends InformationPlatformInterface {
	private Context mContext;
	/**
	 * Created once in the constructor and shared by load, refresh and the loader callbacks.
	 */
	private MyLoader mLoader;

	public Juhe(Context context) {
		super(context);
		this.mContext = context;
		mLoader = new MyLoader(context);
	}

	@Override
	public void load(String mainTimeGroupId) {
		// Translates the numeric id before handing it to the loader; for example, "8" becomes
		// "keji".
		mLoader.loadResource(matchGroup(mainTimeGroupId));
	}

	@Override
	public void show(Information information, Activity activity) {
		if (information != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, WebActivity.class);
			intent.putExtra("showUri", information.mUrl);
			intent.putExtra("title", information.mTitle);
			// mContext need not be an activity, so the new-task flag is set before starting
			// WebActivity from it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	@Override
	public String getPlatFormId() {
		return Juhe.class.getName();
	}

	@Override
	public String matchGroup(String mainTimeGroupId) {
		// Maps in both directions, and the first matching branch wins. For example, "1" gives
		// "yule", "yule" gives "1", and an unknown id or null gives null. Because the forward
		// branches come first, ids such as "2", "5", "6" and "7" yield the empty string.
		return "1".equals(mainTimeGroupId) ? "yule" : "2".equals(mainTimeGroupId) ? ""
				: "3".equals(mainTimeGroupId) ? "top" : "4".equals(mainTimeGroupId) ? "tiyu" : 
					"5".equals(mainTimeGroupId) ? "" : "6".equals(mainTimeGroupId) ? ""
				: "7".equals(mainTimeGroupId) ? "" : "8".equals(mainTimeGroupId) ? "keji"
				: "9".equals(mainTimeGroupId) ? "guoji" : 
					"10".equals(mainTimeGroupId) ? "caijing" : "11".equals(mainTimeGroupId) ? "junshi"
				: "12".equals(mainTimeGroupId) ? "shehui" : "13".equals(mainTimeGroupId) ? "guonei"
				: "14".equals(mainTimeGroupId) ? "shishang": 
					"yule".equals(mainTimeGroupId) ? "1" : "2".equals(mainTimeGroupId) ? "2"
				: "top".equals(mainTimeGroupId) ? "3" : "tiyu".equals(mainTimeGroupId) ? "4"
				: "5".equals(mainTimeGroupId) ? "5" : "6".equals(mainTimeGroupId) ? "6"
				: "7".equals(mainTimeGroupId) ? "7" : "keji".equals(mainTimeGroupId) ? "8"
				: "guoji".equals(mainTimeGroupId) ? "9" : "caijing".equals(mainTimeGroupId) ? "10"
				: "junshi".equals(mainTimeGroupId) ? "11" : "shehui".equals(mainTimeGroupId) ? "12"
				: "guonei".equals(mainTimeGroupId) ? "13" : "shishang".equals(mainTimeGroupId) ? "14": null;
	}

	public class MyLoader extends FenYeMapLoader<Information> {

		public MyLoader(Context context) {
			super(context);
			// Gives cached results a refresh time of one hour.
			NetRefreshBean timeBean = new NetRefreshBean(NetEnumRefreshTime.Time_Hour);
			timeBean.setTimeValue(1);
			setRefreshTime(timeBean);
		}

		@Override
		public ArrayList<Information> get(String infomationGroupId) {
			// Callers pass a numeric id, and an id with no mapping returns an empty list without
			// consulting the base loader.
			infomationGroupId = matchGroup(infomationGroupId);
			if (infomationGroupId == null) {
				return new ArrayList<Information>();
			} else {
				return super.get(infomationGroupId);
			}
		}
		
		@Override
		protected String getClassIdKey() {
			// Returns "type", the same name that initDownloadTask declares as a required
			// parameter.
			return "type";
		}

		@Override
		protected DownloadCheckTask initDownloadTask() {
			DownloadCheckTask task = new DownloadCheckTask();
			task.mIsSimple = true;
			// Both "type" and "key" are required, but only "key" is filled in here.
			task.mUrl = "http://v.juhe.cn/toutiao/index";
			task.addMustParams("type");
			task.addMustParams("key");
			task.addParams("key", "YOUR_JUHE_API_KEY");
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
				// Expects an object of the form {"result": {"stat": ..., "data": [...]}}. A stat
				// other than "1" marks the result failed with message "err", and any JSON error
				// fails it with the exception text. Items added before an exception stay in mBean,
				// but the result is still marked failed.
				JSONObject allJo = new JSONObject(mTaskResult);
				JSONObject infoJo = allJo.getJSONObject("result");
				String code = infoJo.getString("stat");
				if ("1".equals(code)) {
					JSONArray resultJA = infoJo.getJSONArray("data");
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
				bean.mIconUrl = jsonTool.getString("thumbnail_pic_s");
							
				// Falls back to the article url when uniquekey reads as empty, so the item still
				// gets an id.
				bean.mId = jsonTool.getString("uniquekey","");
				if("".equals(bean.mId)){
						bean.mId = jsonTool.getString("url");
				}
			
				bean.mTime = jsonTool.getString("date");
				// Every item gets group id "0", regardless of the type it was fetched for.
				bean.mInformationGroupId = "0";
				bean.mPlatformID = getPlatFormId();
				bean.mPlatFormName = "Juhe";
				bean.mSubTitle = "";
				bean.mTitle = jsonTool.getString("title");
				bean.mUrl = jsonTool.getString("url");
					
			} catch (Exception e) {
				// An exception part-way leaves the remaining fields unset, and the partly filled
				// bean is still returned.
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		public NetLoader.EnumLoadingStatus getLoadingStatus(String infomationGroupId) {
			// Translates the numeric id so the status is asked for under the type name, the same
			// way get does.
			infomationGroupId = matchGroup(infomationGroupId);
			return super.getLoadingStatus(infomationGroupId);
		}
		
		@Override
		protected void onDataRefresh(String classId, ArrayList<Information> newT, Object... objects) {
			// Lets the base loader process the data first, then reports it under the numeric id;
			// for example, classId "keji" is reported as "8".
			super.onDataRefresh(classId, newT, objects);
			if (getInformationLoadListener() != null) {
				getInformationLoadListener().onLoad(InformationLoadListener.STATUS_SUCCESS, getPlatFormId(),
						matchGroup(classId), newT);
			}
		}

	}

	@Override
	public void refresh(String mainTimeGroupId) {
		// Uses the same translation as load before refreshing that type.
		mLoader.refreshResource(matchGroup(mainTimeGroupId));
	}

}
