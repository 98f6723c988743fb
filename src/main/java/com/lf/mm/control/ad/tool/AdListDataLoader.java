/*
 * Pages through the ads of one type using FenYeLoader. The page index and page size are sent under
 * the names "page" and "count". initDownloadTask builds each request from the base task in
 * getAdLoadTask. onParseBean turns each JSON entry into an AdDetailBean.
 */
package com.lf.mm.control.ad.tool;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeLoader;
import com.lf.mm.control.ad.bean.AdDetailBean;
import com.lf.mm.control.ad.data.LocalConsts;

import org.json.JSONObject;

public class AdListDataLoader extends FenYeLoader<AdDetailBean> {
	
	private String typeName="";
	private final  static  String AD_LOAD_URL= LocalConsts.HOST+ "/money/getAdByAdId.json";
	DownloadCheckTask mTask;
	
	public AdListDataLoader(Context context, String type) {
		super(context);
		this.typeName=type;
	}
	
	/**
	 * Changes the type only for tasks built afterwards. A task already built keeps the old value.
	 */
	public void init(String type){
		this.typeName=type;
	}
	
	@Override
	protected DownloadCheckTask initDownloadTask() {
		// The tag, the id and sys_time all include the current time, so each built task differs
		// from the one before. They come from separate clock reads, so they can differ by a
		// millisecond.
		DownloadCheckTask task = getAdLoadTask();
		task.mIsSimple = true;
		task.mTag = "loadMsg"
				+ System.currentTimeMillis();
		task.mId = "loadMsg"
				+ System.currentTimeMillis();
		task.addParams("sys_time",
				System.currentTimeMillis() + "");
		task.addParams("codeversion", ""
				+ LocalConsts.CODE_VERSION);

		// Sends whatever LocalConsts.APP_KEY holds at build time, which is empty unless something
		// assigns it.
		task.addParams("appkey", LocalConsts.APP_KEY);
		task.addParams("package_name", App.mContext
				.getPackageName());
		task.addParams("version", SoftwareData.getVersionName(App.mContext));
		task.addParams("template_name",SoftwareData.getMetaData("template", App.mContext));
		task.addParams("template_version",SoftwareData.getMetaData("update", App.mContext));
		task.addParams("type",typeName);

		// The last built task is kept in mTask.
		mTask = task;
		return task;
	}

	@Override
	protected String getPageIndexNameOnWeb() {
		return "page";
	}

	@Override
	protected String getPageCountNameOnWeb() {
		return "count";
	}

	@Override
	public AdDetailBean onParseBean(JSONObject json) {
		return new AdDetailBean(json);
	}
	
	/**
	 * Sets only the URL and the names of the required parameters. initDownloadTask then fills in
	 * the values and the per-request fields.
	 */
	public DownloadCheckTask getAdLoadTask() {
		
		DownloadCheckTask task = new DownloadCheckTask();
		task.mUrl = AD_LOAD_URL;
		task.addMustParams("user_id");
		task.addMustParams("codeversion");
		task.addMustParams("appkey");
		task.addMustParams("package_name");
		task.addMustParams("version");
		task.addMustParams("template_name");
		task.addMustParams("template_version");
		task.addMustParams("template_version");
		task.addMustParams("type");
		
		return task;
		
	}
	
}
