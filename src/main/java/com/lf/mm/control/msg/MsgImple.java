/*
 * Supplies the base download task for the message list: it fixes the request URL and declares the
 * parameter names that must be present, leaving their values to the caller, as MsgMapFenYeLoader
 * fills them.
 */
package com.lf.mm.control.msg;

import com.lf.controler.tools.download.DownloadCheckTask;

/**
* <p>消息请求获取接口实现</p>
*/
public class MsgImple {
	
	private final static String MSG_LOAD_URL = "http://api.example/money/getNews.json";
public static DownloadCheckTask getMsgLoadTask(){
	DownloadCheckTask task = new DownloadCheckTask();
	task.mUrl = MSG_LOAD_URL;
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
