/*
 * Fetches one ad's details by id from the server and keeps the last successfully parsed bean for
 * get. loadAd passes the ad_id to the inner UpdateNetLoad, which builds its request from
 * getAdLoadTask. UpdateNetLoad hands the response text to the outer loader's parse. onParse
 * decodes that response into an AdDetailBean and stores it. The refresh timing is left to the
 * server setting chosen in the constructor.
 */
package com.lf.mm.control.ad.tool;

import android.content.Context;

import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.controler.tools.download.helper.Result;
import com.lf.mm.control.ad.bean.AdDetailBean;
import com.lf.mm.control.ad.data.LocalConsts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDataLoader extends BeanLoader<AdDetailBean> {

	private final  static  String AD_LOAD_URL= LocalConsts.HOST+ "/money/getAdByAdId.json";
	
	private String ad_id;
	private UpdateNetLoad mNetLoader;
	private AdDetailBean mAdDetailBean;
	
	/**
	 * Protected, so code in this package such as AdDataManager creates instances. The superclass
	 * gets null, and all network work goes through mNetLoader.
	 */
	protected AdDataLoader(Context context, String ad_id) {
		super(null);
		this.ad_id=ad_id;
		mNetLoader = new UpdateNetLoad(context);
		// 设置刷新时间
		NetRefreshBean refreshBean = new NetRefreshBean(
				NetEnumRefreshTime.Server);
		mNetLoader.setRefreshTime(refreshBean);
	}
	
	/**
	 * The only request parameter is ad_id. get keeps returning null until a response has parsed
	 * successfully.
	 */
	public void loadAd(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("ad_id", ad_id);
		
		mNetLoader.loadWithParams(params);
	}

	@Override
	public AdDetailBean get() {
		return this.mAdDetailBean;
	}

	@Override
	protected void onParseOver(AdDetailBean newT, Object... objects) {

	}

	@Override
	protected Result<AdDetailBean> onParse(String jsonStr) {
		Result<AdDetailBean> result = new Result<>();
		try {
			JSONObjectTool jsonData = new JSONObjectTool(jsonStr);
			String code = jsonData.getString("status", null);
			if (code != null &&  code.equals("ok")) {
				JSONObject json = jsonData
						.getJSONObject("data", null);
				if (json == null) {
					result.mIsSuccess = false;
					result.mMessage = jsonData.getString("message", null);
				} else {
					AdDetailBean bean = new AdDetailBean(jsonData.getJSONObject("data", null));
					result.mIsSuccess = true;
					result.mBean = bean;
					
					mAdDetailBean=bean;
				}
			} else {
				result.mIsSuccess = false;
				result.mMessage = jsonData.getString("message", null);
			}
		} catch (JSONException e) {
			result.mIsSuccess = false;
			result.mMessage = e.toString();
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getAction() {
		return mNetLoader.getAction();
	}
	
	/**
	 * Marks ad_id as a required parameter. Its value comes from the map that loadAd passes in.
	 */
	public DownloadCheckTask getAdLoadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mUrl = AD_LOAD_URL;
		task.mIsSimple = true;
		task.addMustParams("ad_id");
		
		return task;
	}
	
	public class UpdateNetLoad extends NetLoader {
		
		public UpdateNetLoad(Context context) {
			super(context);
		}

		@Override
		public String parse(String jsonStr, Object... objects) {
			Result<AdDetailBean> result = AdDataLoader.this.parse(jsonStr);

			if (result.mIsSuccess) {
				return "OK";
			} else {
				return result.mMessage;
			}
		}

		@Override
		public DownloadCheckTask initDownloadTask() {
			return getAdLoadTask();
		}
	}

}
