package com.lf.mm.activity.content;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.mm.control.data.LocalConsts;
import com.lf.view.tools.activity.TabActivity;

/**
 * 主界面的分页基类，并提供检查更新的请求
 */
public abstract class BaseMainActivity extends TabActivity {

	/**
	 * 检查更新：带上包名和当前版本号
	 */
	public static DownloadCheckTask getUpdateDownloadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mUrl = LocalConsts.HOST + "/money/checkUpdate.json";
		task.mIsSimple = true;
		task.addParams("packageName", App.mContext.getPackageName());
		task.addParams("versionName", SoftwareData.getVersionName(App.mContext));
		task.checkParams();
		return task;
	}
}
