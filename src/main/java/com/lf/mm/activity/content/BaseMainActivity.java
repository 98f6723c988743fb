/*
 * Base of the main tab screens: every creation asks TaskControlManager to refresh tasks, and a
 * static helper builds the update-check request.
 */
package com.lf.mm.activity.content;

import android.os.Bundle;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.data.LocalConsts;
import com.lf.view.tools.activity.TabActivity;

/**
 * 主界面的分页基类：启动时加载任务（登录后），并提供检查更新的请求
 */
public abstract class BaseMainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 任务在登录之后加载，加载完成时首页的任务数随之更新
		TaskControlManager.getInstance(this).refreshTask(null);
	}

	/**
	 * 检查更新：带上包名和当前版本号
	 */
	public static DownloadCheckTask getUpdateDownloadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		// The package name and version come from App.mContext, so the task can be built without an
		// activity.
		task.mUrl = LocalConsts.HOST + "/money/checkUpdate.json";
		task.mIsSimple = true;
		task.addParams("packageName", App.mContext.getPackageName());
		task.addParams("versionName", SoftwareData.getVersionName(App.mContext));
		task.checkParams();
		return task;
	}
}
