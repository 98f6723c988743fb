/*
 * Abstract base for task runners: subclasses get a context at construction, receive a side task
 * through setSideTask, and implement doTask, the listener setter and the lifecycle hooks. The
 * string constants are task type ids that callers compare with the side task's type id to pick a
 * subclass. The verification helpers keep a static set of tasks under check, keyed by app package
 * plus task id and shared by every instance, alongside a per-instance verify status.
 * checkTaskVerifyStatus may run repeatedly while a check lasts, getTaskVerifyStatus returns its
 * last result, and stopTaskVerify undoes the registrations.
 */
package com.lf.mm.control.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.TaskLooperUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ITaskApi {
	/**
	 * 任务ID为10的任务，助手内置下载类型
	 */
	public final static String TYPE_DOWNLOAD = "10";

	/**
	 * 任务ID为5的任务，助手内置体验
	 */
	public final static String TYPE_EXP = "5";
	/**
	 * 任务ID为6的任务，助手内置邀请
	 */
	public final static String TYPE_INVITE = "6";
	/**
	 * 任务ID为8的任务，好友为我带来的收益
	 */
	public final static String TYPE_FRIEND_INCOME_FOR_ME = "8";
	/**
	 * 任务ID为30的任务，助手内置新手任务
	 */
	public final static String TYPE_GREENHAND = "30";
	/**
	 * 任务ID为20的任务，助手内置应用签到
	 */
	public final static String TYPE_SIGNIN = "20";

	/**
	 * 任务ID为40的任务，助手内置应用分享
	 */
	public final static String TYPE_SHARE = "40";
	/**
	 * 任务ID为50的任务，助手内置积分墙
	 */
	public final static String TYPE_WALL = "50";
	/**
	 * 任务ID为60的任务，助手内置网页
	 */
	public final static String TYPE_WEB = "60";
	/**
	 * 任务ID为70的任务，助手内置应用锁
	 */
	public final static String TYPE_UNLOCK = "70";
	/**
	 * 任务ID为90的任务，助手内置应用好评
	 */
	public final static String TYPE_PRAISE = "90";

	/**
	 * 任务ID为100的任务，助手内置图片上传
	 */
	public final static String TYPE_UPLOAD = "100";

	/**
	 * 任务ID为101的任务，助手内置应用签到，内置支持下载
	 */
	public final static String TYPE_REDOWNLOAD_SIGNIN = "101";
	/**
	 * 任务ID为102的任务，助手内置应用好评，内置支持下载
	 */
	public final static String TYPE_REDOWNLOAD_PRAISE = "102";
	/**
	 * 任務ID為110的任務，助手内置應用推廣
	 */
	public final static String TYPE_SPREAD = "110";
	/**
	 * 任務ID為120的任務，助手内置第三方下载
	 */
	public final static String TYPE_THIRD_DOWN = "120";
	/**
	 * 任務ID為130的任務，助手内置第三方签到
	 */
	public final static String TYPE_THIRD_SIGN = "130";
	/**
	 * 任務ID為140的任務，助手内置网页点击
	 */
	public final static String TYPE_WEB_CLICK = "140";
	/**
	 * 任务ID为501的任务，助手内置多盟积分墙
	 */
	public final static String TYPE_DUOMENG = "501";
	/**
	 * 为502的任务，助手内置Waps积分墙
	 */
	public final static String TYPE_WALL_WAPS = "502";
	/**
	 * 为503的任务，助手内置点入积分墙
	 */
	public final static String TYPE_WALL_DIANRU = "503";

	/**
	 * 任务验证数据，未开始
	 */
	public final static int VERIFY_IDLE = 0;
	/**
	 * 任务验证数据，处理中
	 */
	public final static int VERIFY_PROCESSING = -2;
	/**
	 * 任务检验成功
	 */
	public final static int VERIFY_SUCCESS = -1;

	/**
	 * 默认任务时长（1分钟）
	 */
	public final static long DEFAULT_TASKTIME = 1 * 60 * 1000;

	/**
	 * 任务广播的签名级权限(包名加此后缀, 清单中声明), 接收时要求发送方持有, 别的应用发不进来
	 */
	public final static String PERMISSION_TASK_BROADCAST = ".permission.TASK_BROADCAST";

	/**
	 * Upload progress codes run from 0 to 3 and download codes from -1 to -4;
	 * STATUS_UPLOAD_UNBEGIN below also uses -1, so the value alone does not tell which set it
	 * belongs to.
	 */
	public static final int STATUS_UPLOAD_BEGIN = 0;// 上传图片开始
	public static final int STATUS_UPLOAD_CHECKING = 1;
	public static final int STATUS_UPLOAD_SUCCESS = 2;// 上传成功
	public static final int STATUS_UPLOAD_FAIL = 3;

	public static final int STATUS_DOWNLOAD_READY = -1;// 下载准备
	public static final int STATUS_DOWNLOADING = -2;
	public static final int STATUS_DOWNLOAD_OVER = -3; // 下载成功
	public static final int STATUS_INSTALL = -4;

	/**
	 * 上传前未开始
	 */
	public static final int STATUS_UPLOAD_UNBEGIN = -1;

	protected Context context;
	/**
	 * Must be set before any verification helper runs, since each one builds its key from it.
	 */
	protected SideTask sideTask;

	public ITaskApi(Context context) {
		this.context = context;
	}

	public void setSideTask(SideTask sideTask) {
		this.sideTask = sideTask;
	}

	/**
	 * 具体的实现
	 */
	public abstract void doTask(Context curContext);

	/**
	 * 设置任务监听
	 * 
	 * @param taskListener
	 * 
	 */
	public abstract void setTaskListener(ITaskListener taskListener);

	public abstract void onPause();

	public abstract void onResume();

	@Deprecated
	public abstract void onSaveInstanceState(Bundle savedInstanceState);

	@Deprecated
	public abstract void onRestoreInstanceState(Bundle savedInstanceState);

	/**
	 * 获取sideTask
	 * 
	 * @return
	 */
	public SideTask getSideTask() {
		return sideTask;
	}

	private TaskVerifyData taskVerifyData;
	/**
	 * Static, so a task marked here by one instance is seen by isTaskChecking on every other
	 * instance; the key is the package string with the id appended.
	 */
	private static Set<String> curCheckSideTaskSet = new HashSet<String>();
	/**
	 * Holds 0, the VERIFY_IDLE value, until checkTaskVerifyStatus first stores VERIFY_SUCCESS or
	 * VERIFY_PROCESSING.
	 */
	private int curVerifyStatus;

	/**
	 * 准备检验数据并检查任务验证状态
	 */
	protected TaskVerifyData checkTaskVerifyStatus() {
		// Adding to a set is idempotent, so calling this every polling round keeps a single entry
		// per task.
		curCheckSideTaskSet.add(sideTask.getAppPackage() + sideTask.getId());
		// The verify data is built once per instance and reused on later calls; only its side task
		// reference is refreshed each time.
		if (taskVerifyData == null) {
			TaskExtendedConditionManager taskExtendedConditionManager = TaskExtendedConditionManager
					.getInstance(context);
			taskVerifyData = taskExtendedConditionManager.createBySideTask(sideTask);
		}
		taskVerifyData.setSideTask(sideTask);
		TaskExtendedConditionManager taskExtendedConditionManager = TaskExtendedConditionManager.getInstance(context);
		// Evaluated again on every call, so the status follows the latest check rather than
		// keeping the first result.
		if (taskExtendedConditionManager.checkTaskVerifyData(sideTask, taskVerifyData))
			curVerifyStatus = VERIFY_SUCCESS;
		else
			curVerifyStatus = VERIFY_PROCESSING;

		// Home tasks are also registered with TaskLooperUtil while checking; stopTaskVerify
		// removes them again.
		if (sideTask.isHomeTask()) {
			TaskLooperUtil.getInstance(context).setCurTask(sideTask);
		}

		return taskVerifyData;
	}

	protected void stopTaskVerify() {
		// Undoes checkTaskVerifyStatus step by step: the shared key, the looper registration for
		// home tasks, then the release of the verify data, which is skipped when no data was ever
		// created.
		curCheckSideTaskSet.remove(sideTask.getAppPackage() + sideTask.getId());

		if (sideTask.isHomeTask()) {
			TaskLooperUtil.getInstance(context).removeCurTask(sideTask);
		}

		if (taskVerifyData != null) {
			TaskExtendedConditionManager taskExtendedConditionManager = TaskExtendedConditionManager
					.getInstance(context);
			taskExtendedConditionManager.release(sideTask, taskVerifyData);
		}
	}

	protected boolean isTaskChecking() {
		return curCheckSideTaskSet.contains(sideTask.getAppPackage() + sideTask.getId());
	}

	protected void addTaskChecking() {
		// Marks the task without building verify data or changing the status.
		curCheckSideTaskSet.add(sideTask.getAppPackage() + sideTask.getId());
	}

	protected int getTaskVerifyStatus() {
		return curVerifyStatus;
	}

	protected String[] getTopAppPackage() {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// From Lollipop on, the package list of the first running process entry is returned;
		// earlier versions return the package of the top activity of the most recent task. Both
		// paths yield an empty array when the system reports nothing.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
			if (processInfos != null && processInfos.size() > 0) {
				ActivityManager.RunningAppProcessInfo topApp = processInfos.get(0);
				return topApp.pkgList;
			}
		} else {
			List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
			if (tasksInfo.size() > 0) {
				return new String[] { tasksInfo.get(0).topActivity.getPackageName() };
			}
		}
		return new String[0];
	}

	/**
	 * 返回自动时间单位
	 * 
	 * @param time
	 */
	public static String getSmartTime(long time) {
		// Integer division truncates: 45000 gives 45 seconds, 90000 gives 1 minute, and 3600000 or
		// more gives a fixed phrase with no number.
		if (time < 60 * 1000) {
			return time / 1000 + "秒";
		} else if (time < 60 * 60 * 1000) {
			return (time / (60 * 1000)) + "分钟";
		} else {
			return "一段时间";
		}
	}

}
