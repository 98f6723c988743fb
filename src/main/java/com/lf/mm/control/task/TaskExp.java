/*
 * Runs an experience task: it launches the target app, then polls on a background thread until a
 * round is both a foreground hit and verified, or until too many rounds miss. Each round calls
 * checkTaskVerifyStatus to refresh the verify status, and the thread ends with stopTaskVerify.
 * Success and failure are both reported through the listener, and both remove the task from
 * TaskOmissionsManager, where doTask records it before starting. taskTime comes from the side
 * task, with 0 meaning the one-minute default.
 */
package com.lf.mm.control.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lf.controler.tools.ApkUtil;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.CurPackageMsg;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 直接内部体验
 * 
 */
public class TaskExp extends ITaskApi {

	private ITaskListener taskListener;
	/**
	 * Milliseconds during which an unknown foreground app still counts as a hit on newer versions.
	 */
	private long taskTime = ITaskApi.DEFAULT_TASKTIME;
	

	public TaskExp(Context context) {
		super(context);
	}



	/**
	 *
	 *  直接开始体验
	 * 
	 */
	public void start() {
		try {
			// A task time of 0 falls back to the 60000 ms default; any exception while launching
			// is swallowed, and the checking thread is then not started.
			taskTime = sideTask.getTaskTime() == 0 ? ITaskApi.DEFAULT_TASKTIME : sideTask.getTaskTime();
			Intent intent = ApkUtil.getLaunchIntent(context, sideTask.getAppPackage());
			if (intent != null) {
				context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			start(this.context, 1 * 1000);
			
			
		} catch (Exception e) {}
	}

	/**
	 *
	 * 在后台线程中检查体验任务是否完成
	 * 
	 */
	protected void start(final Context context, final long step) {
		Thread thread = new Thread(new Runnable() {
			// Misses are counted across the whole run and never reset, so the seventh miss overall
			// ends the task even if hits came in between.
			int damp = 0;
			int round = 0;
			String src = sideTask.getAppPackage();

			@Override
			public void run() {
				try {
					// With step 1000 the first hit test comes about 4 s after start: 3 s here plus
					// one step.
					Thread.sleep(1 * 3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				while (true) {
					TaskVerifyData taskVerifyData = checkTaskVerifyStatus();
					round++;
					if (step > 0)
						try {
							Thread.sleep(step);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					boolean isBinGo = false;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						String[] pkgs = getTopAppPackage();
						for (String pkg : pkgs) {
							// Besides the task's own package, two fixed other packages also count
							// as a hit.
							if (pkg.equals(src) || pkg.equals("com.tencent.mobileqq") || pkg.equals("com.tencent.mm")) {
								isBinGo = true;
								break;
							}
						}
					} else {
						// With taskTime 60000 and step 1000, rounds 1 to 60 count a null package
						// as a hit, and from round 61 on only a verified round does.
						String pkg = CurPackageMsg.getInstance().getCurPackageName();
						// On newer versions an unknown (null) foreground app counts as a hit while
						// the task's time runs (one verify tick a round), then only in a verified
						// round, so an unverified task still fails.
						if (null == pkg ? (round * step <= taskTime || getTaskVerifyStatus() == ITaskApi.VERIFY_SUCCESS)
								: (pkg.equals(src) || pkg.equals("com.tencent.mobileqq") || pkg.equals("com.tencent.mm"))) {
							isBinGo = true;
						}
					}
					if (isBinGo) {
						int taskVerifyStatus = getTaskVerifyStatus();
						// A hit without verification loops again without counting a miss, so
						// polling goes on until verification succeeds or misses pile up.
						if (taskVerifyStatus == ITaskApi.VERIFY_SUCCESS) {
							TaskOmissionsManager.getInstance(context).removeSideTask(sideTask);
							if (taskListener != null) {
								// 统计每个任务完成情况
								MobclickAgent.onEvent(context, context.getString(R.string(context, "task_finished_truth")),"true");
								MobclickAgent.onEvent(context, context.getString(R.string(context, "task_finished_truth_true")),sideTask.getMainTask().getName());
								taskListener.onFinished(sideTask);
							}
							break;
						} else {
							continue;
						}
					} else {
						damp++;
						// damp above 6 means seven misses; with step 1000 and no hits that takes
						// about 3 s plus seven 1 s rounds.
						if (damp >6) {
							TaskOmissionsManager.getInstance(context).removeSideTask(sideTask);
							if (taskListener != null) {
								// A custom error on the side task comes first, then the verify
								// data's tip, then a fixed message.
								String cusErr = sideTask.getCustomToastErr();
								if (cusErr != null && !"".equals(cusErr.trim())) {
									taskListener.onFail(sideTask, cusErr);
								} else {
									String showTip = "任务还未完成哦，请仔细阅读任务要求";
									if (taskVerifyData != null) {
										String tip = taskVerifyData.getErrorTip();
										if (tip != null && !"".equals(tip.trim())) {
											showTip = tip;
										}
									}
									taskListener.onFail(sideTask, showTip);
								}
							}
						} else
							continue;
						break;
					}
				}
				// Runs once the loop breaks on success or failure, so the shared key and the
				// registrations last for the whole polling run.
				stopTaskVerify();
			}
		});
		thread.setName("体验任务检查");
		thread.start();
	}

	public void openAppAndStart(Context context) {
		// Unlike start, this launches through the application context and does not recompute
		// taskTime.
		Intent intent = ApkUtil.getLaunchIntent(context, sideTask.getAppPackage());
		if (intent != null) {
			context.getApplicationContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		start(context, 1 * 1000);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		return;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		return;

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}
	@Override
	public void setSideTask(SideTask sideTask) {
		super.setSideTask(sideTask);
		// Keeps taskTime in step with the new task, treating 0 as the default.
		taskTime = sideTask.getTaskTime() == 0 ? ITaskApi.DEFAULT_TASKTIME : sideTask.getTaskTime();
	}

	@Override
	public void doTask(Context curContext) {
		// Posted to the main looper so the toast appears on the UI thread whatever thread calls
		// doTask; one platform shows its custom tip, and every other shows the description with a
		// fixed suffix.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (sideTask.getMainTask().getPlatformName().equals(MainTask.PLATFORM_THIRD_U)) {
					Toast.makeText(context, sideTask.getDesc() + "即可获得收益", Toast.LENGTH_LONG).show();
				}else if (sideTask.getMainTask().getPlatformName().equals(MainTask.PLATFORM_DIANLE)) {
					Toast.makeText(context, sideTask.getCustomToastTip(), Toast.LENGTH_LONG).show();
				} else if (sideTask.getMainTask().getPlatformName().equals(MainTask.PLATFORM_DUOMENG)) {
					Toast.makeText(context, sideTask.getDesc() + "即可获得收益", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, sideTask.getDesc() + "即可获得收益", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Only three platforms start checking. Two of them skip the call when the same package and
		// id is already under check anywhere; the third starts a new checking thread on every
		// call.
		if (sideTask.getMainTask().getPlatformName().equals(MainTask.PLATFORM_WAPS) || sideTask.getMainTask().getPlatformName().equals(MainTask.PLATFORM_HOME) || sideTask.getMainTask().getPlatformName().equals(MainTask.PLATFORM_CPC)) {
			if (sideTask.getMainTask().getPlatformName().equals(MainTask.PLATFORM_HOME) || MainTask.PLATFORM_WAPS.equals(sideTask.getMainTask().getPlatformName())) {
				if (isTaskChecking()) {
					return;
				} else {
					addTaskChecking();
				}
			}
			TaskOmissionsManager.getInstance(context).addSideTask(sideTask);
			start();
		}
	}

	@Override
	public void setTaskListener(ITaskListener taskListener) {
		this.taskListener = taskListener;
	}
}
