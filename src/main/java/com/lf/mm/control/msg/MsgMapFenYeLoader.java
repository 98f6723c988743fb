/*
 * Configures a paged map loader for activity messages. It builds each request from MsgImple's
 * task, fills in the client and template parameters and the message type, names the page and count
 * parameters, and parses each item into an ActivityMsgBean, dropping those that do not jump to a
 * web page.
 */
package com.lf.mm.control.msg;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader;
import com.lf.mm.control.data.LocalConsts;

import org.json.JSONObject;

public class MsgMapFenYeLoader extends FenYeMapLoader<ActivityMsgBean> {
	DownloadCheckTask mTask;
	public static final String JUMP_TYPE_WEB = "web";
	private String typeName = "";
	
	/**
	 * The type argument is not stored here. typeName is set only through init and stays empty
	 * until then, so init must be called before the download task is built.
	 */
	public MsgMapFenYeLoader(Context context,String type) {
		super(context);
	}
	
	public void init(String type){
		typeName = type;
	}
	
	@Override
	protected String getClassIdKey() {
		return "user_id";
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {
		DownloadCheckTask task = MsgImple.getMsgLoadTask();
		task.mIsSimple = true;
		// The current time in milliseconds is appended to both tag and id, so tasks built at
		// different moments get distinct tags and ids.
		task.mTag = "loadMsg"
				+ System.currentTimeMillis();
		task.mId = "loadMsg"
				+ System.currentTimeMillis();
		task.addParams("sys_time", System.currentTimeMillis()+"");
		task.addParams("codeversion", "" + LocalConsts.CODE_VERSION);
		task.addParams("appkey", LocalConsts.APP_KEY);
		task.addParams("package_name", App.mContext.getPackageName());
		task.addParams("version", SoftwareData.getVersionName(App.mContext));
		task.addParams("template_name", SoftwareData.getMetaData(
				"template", App.mContext));
		task.addParams("template_version", SoftwareData.getMetaData(
				"update", App.mContext));
		task.addParams("type", typeName);
		// Kept so getTask can return the last task built.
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
	public ActivityMsgBean onParseBean(JSONObject object) {
		ActivityMsgBean msgBean = new ActivityMsgBean(object);
		// 只保留网页跳转类型的消息
		if(!JUMP_TYPE_WEB.equals(msgBean.getJump_type())){
			msgBean = null;
		}
		return msgBean;
	}

	public DownloadCheckTask getTask() {
		return mTask;
	}


}
