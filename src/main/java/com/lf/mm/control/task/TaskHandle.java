/*
 * Picks a concrete ITaskApi for a side task by its type id, then forwards doTask, the listener and
 * the lifecycle calls to it. setSideTask must come first, because every forwarding call does
 * nothing while no runner exists. The runner is built with the context held at that moment, taken
 * from the constructor or from with.
 */
package com.lf.mm.control.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lf.controler.tools.ApkUtil;
import com.lf.mm.control.task.bean.SideTask;

import java.util.List;

public class TaskHandle {
	private ITaskApi taskApi;

	private Context context;
	private SideTask sideTask;

	public SideTask getSideTask() {
		return sideTask;
	}

	public void setSideTask(SideTask sideTask) {
		this.sideTask = sideTask;
		// Wall tasks are matched in the order below and the first match wins; the redownload types
		// pick sign-in or praise when the package is installed and a download runner otherwise. An
		// unmatched type id leaves taskApi as it was, which is null if no earlier call set it.
		if (ITaskApi.TYPE_DOWNLOAD.equals(sideTask.getTaskTypeId())) {
			taskApi = new TaskDownload(context);
		} else if (ITaskApi.TYPE_EXP.equals(sideTask.getTaskTypeId())) {
			taskApi = new TaskExp(context);
		} else if (ITaskApi.TYPE_SIGNIN.equals(sideTask.getTaskTypeId())) {
			taskApi = new TaskSignIn(context);
		} else if (ITaskApi.TYPE_SHARE.equals(sideTask.getTaskTypeId())) {
			taskApi = new TaskShare(context);
		} else if (ITaskApi.TYPE_UPLOAD.equals(sideTask.getTaskTypeId())) {
			taskApi = new TaskUploadImage(context);
		} else if (ITaskApi.TYPE_WALL.equals(sideTask.getTaskTypeId())) {
			if (TaskDuoMengWall.isDMWall(sideTask)) {
				taskApi = new TaskDuoMengWall(context);
			} else if (TaskWapsWall.isWapsWall(sideTask)) {
				taskApi = new TaskWapsWall(context);
			} else if (TaskQuMiWall.isQMWall(sideTask)) {
				taskApi = new TaskQuMiWall(context);
			} else if (TaskZYiWall.isZYWall(sideTask)) {
				taskApi = new TaskZYiWall(context);
			} else if(TaskDianruWall.isDRWall(sideTask)){
				taskApi = new TaskDianruWall(context);
			}
		} else if (ITaskApi.TYPE_WEB.equals(sideTask.getTaskTypeId())) {
			taskApi = new TaskWeb(context);
		} else if (ITaskApi.TYPE_REDOWNLOAD_SIGNIN.equals(sideTask.getTaskTypeId())) {
			String pkgName = sideTask.getAppPackage();
			if (ApkUtil.isInstall(context, pkgName))
				taskApi = new TaskSignIn(context);
			else
				taskApi = new TaskDownload(context);
		} else if (ITaskApi.TYPE_REDOWNLOAD_PRAISE.equals(sideTask.getTaskTypeId())) {
			String pkgName = sideTask.getAppPackage();
			if (ApkUtil.isInstall(context, pkgName))
				taskApi = new TaskPraise(context);
			else
				taskApi = new TaskDownload(context);
		} else if (ITaskApi.TYPE_PRAISE.equals(sideTask.getTaskTypeId())) {
			taskApi = new TaskPraise(context);
		} else if(ITaskApi.TYPE_THIRD_DOWN.equals(sideTask.getTaskTypeId()) || ITaskApi.TYPE_THIRD_SIGN.equals(sideTask.getTaskTypeId())){
			taskApi = new TaskThird(context);
		}
		// The chosen runner gets the same side task; a listener set on an earlier runner is not
		// carried over, so setTaskListener has to follow setSideTask.
		if (taskApi != null)
			taskApi.setSideTask(sideTask);
	}

	public void doTask(Context curContext) {
		if (taskApi != null)
			taskApi.doTask(curContext);
	}

	public void setTaskListener(ITaskListener listener) {
		if (taskApi != null)
			taskApi.setTaskListener(listener);
	}

	public TaskHandle(Context context) {
		this.context = context;
	}

	public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
		// The bundle is ignored; only the pending-task check runs.
		TaskOmissionsManager.getInstance(context).check();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		return;
	}

	public void with(Context context) {
		// Affects only runners created by later setSideTask calls.
		this.context = context;
	}

	public void onResume() {
		if (taskApi != null)
			taskApi.onResume();
	}

	public void onPause() {
		if (taskApi != null)
			taskApi.onPause();
	}

	/**
	 * 清理后台进程
	 */
	@SuppressWarnings("unused")
	private void clearMemory() {
		// On a background thread, kills every running package whose name contains neither of the
		// two prefixes and whose process importance is visible or lower, using restartPackage
		// before Froyo and killBackgroundProcesses from Froyo on.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo info : list) {
					for (String pkg : info.pkgList) {
						// 不属于本应用的包名，且进程不在前台
						if (!pkg.contains("com.mobi") && !pkg.contains("com.lf")
								&& info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
								am.restartPackage(pkg);
							else {
								am.killBackgroundProcesses(pkg);
							}

						}
					}
				}
			}
		});
		thread.start();

	}

}
