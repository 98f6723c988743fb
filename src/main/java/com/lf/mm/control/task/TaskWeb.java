/*
 * Runs a timed web-browsing task. doTask registers a receiver for broadcasts from WebTaskActivity,
 * records the start time and launches that activity. For a CPC task it opens the landing URL from
 * the task's JSON; otherwise it fills in the task's own intent. Each broadcast from the activity
 * updates endTime and checks two things: that the browsing time has reached taskTime, and that
 * every activity condition parsed from the task config has matched the page source. When both
 * hold, requestFinish reports completion to IncomeManager. Results reach the ITaskListener through
 * a main-looper Handler, and setSideTask must run before doTask so the conditions exist.
 */
package com.lf.mm.control.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.activity.content.WebTaskActivity;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.DataResponse;
import com.lf.tools.datacollect.MobStatistics;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页任务
 */
public class TaskWeb extends ITaskApi {
	private static final String TAG = "TaskWeb";
	/**
	 * Non-null while registered. It also acts as a guard, so a repeated doTask keeps the first
	 * startTime and a single registration.
	 */
	private InnerReceiver receiver;
	private long startTime;
	private long endTime;
	/**
	 * Required browsing time in milliseconds. It is 30000 when neither the task nor its intent
	 * gives a usable value.
	 */
	private long taskTime;
	private ITaskListener taskListener;
	/**任务验证条件*/
	private List<VerifyDataBean> mAvtivityCondition;
	/**验证失败原因*/
	private String mCheckTaskSign = null;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
	 * IncomeManager answers on.
	 */
	private Handler handler;

	public TaskWeb(Context context) {
		super(context);
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void doTask(Context curContext) {
		if (sideTask == null) {
			if (taskListener != null) {
				taskListener.onFail(sideTask, "任务失败");
			}
			return;
		}

		MobStatistics.onEvent(context, "webtask_do", sideTask.getMainTask().getName() + "_打开");
		Toast.makeText(context, sideTask.getDesc() + "即可获得收益", Toast.LENGTH_LONG).show();

		// startTime is set only on first registration, so a second doTask before the receiver is
		// dropped does not restart the timer.
		if (receiver == null) {
			startTime = System.currentTimeMillis();
			receiver = new InnerReceiver();
			IntentFilter filter = new IntentFilter("COM.LF.MM.CONTROL.TASK.TOOL_WEBTASKACTIVITY_BROADCAST_FINISHED");
			filter.addAction("COM.LF.MM.CONTROL.TASK.TOOL_WEBTASKACTIVITY_BROADCAST_ACTIVITY");
			filter.addAction("COM.LF.MM.CONTROL.TASK.TOOL_BROADCAST_HTML_SOURCE");
			// Registered on the application context with a package-scoped permission, so only
			// senders holding that permission can deliver. InnerReceiver unregisters it once the
			// task ends.
			context.getApplicationContext().registerReceiver(receiver,
					filter, context.getPackageName() + PERMISSION_TASK_BROADCAST, null);
		}

		Intent intent = new Intent(context, WebTaskActivity.class);
		if(MainTask.PLATFORM_CPC.equals(sideTask.getMainTask().getPlatformName())) {
			String json = sideTask.getDownloadUrl();
			String downloadUrl = null;
			String click_url = null;
			try {
				JSONObject jsonObject = new JSONObject(json);
				downloadUrl = (String) jsonObject.get("landing_url");
				click_url = jsonObject.getString("click_url");
			} catch (JSONException e) {
			    e.printStackTrace();
				// 没有落地页和点击地址, 任务做不了
				context.getApplicationContext().unregisterReceiver(receiver);
				receiver = null;
				if (taskListener != null) {
					taskListener.onFail(sideTask, "任务失败");
				}
				return;
			}
			
			// click_url may hold several comma-separated URLs. Each one has the touch coordinates
			// put into its placeholders and is started through DownloadCenter with a listener that
			// ignores every result. For example, with down_x 120, IT_CLK_PNT_DOWN_X becomes 120.
			String[] clickUrlArray = click_url.split(",");
			
			Bundle extras = sideTask.getEntry().getIntent().getExtras();
			// Coordinates missing from the entry intent's extras default to 0.
			int downX = extras.getInt("down_x",0);
			int downY = extras.getInt("down_y",0);
			int upX = extras.getInt("up_x",0);
			int upY = extras.getInt("up_y",0);
			for(String clickUrl: clickUrlArray) {
				clickUrl = clickUrl.replace("IT_CLK_PNT_DOWN_X", downX + "");
				clickUrl = clickUrl.replace("IT_CLK_PNT_DOWN_Y", downY + "");
				clickUrl = clickUrl.replace("IT_CLK_PNT_UP_X", upX+ "");
				clickUrl = clickUrl.replace("IT_CLK_PNT_UP_Y", upY + "");
				DownloadTask task = new DownloadTask();
				task.mIsSimple = true;
				task.mTag = ""+System.currentTimeMillis();
				task.mId = ""+System.currentTimeMillis();
				task.mUrl = clickUrl;
				DownloadCenter.getInstance(context).start(task, new DownloadListener() {
					
					@Override
					public void onDownloadStart(DownloadTask task) {
						
					}
					
					@Override
					public void onDownloadRefresh(DownloadTask task, int progress) {
						
					}
					
					@Override
					public void onDownloadPause(DownloadTask task) {
						
					}
					
					@Override
					public void onDownloadOver(int flag, DownloadTask task, InputStream is) {
						
					}
				});
			}
			intent.putExtra("showUri", downloadUrl);
			// A nonzero time on the task wins; otherwise CPC tasks get 30 seconds.
			if (sideTask.getTaskTime() != 0) {
				taskTime = sideTask.getTaskTime();
			} else {
				taskTime = 30 * 1000;
			}
		} else {
			Intent taskIntent = sideTask.getEntry().getIntent();
			if (sideTask.getTaskTime() != 0) {
				taskTime = sideTask.getTaskTime();
			} else {
				// The task_time extra is read as milliseconds: "45000" gives 45 seconds, while
				// "abc" or a missing extra falls back to 30000.
				String strTime = taskIntent.getStringExtra("task_time");
				if (strTime != null) {
					try {
						taskTime = Long.parseLong(strTime);
					} catch (Exception e) {
						taskTime = 30 * 1000;
					}
				} else {
					taskTime = 30 * 1000;
				}
			}
			// Copies action, categories, data and source bounds from the task intent and merges
			// its extras, while the component stays WebTaskActivity.
			intent.fillIn(taskIntent, Intent.FILL_IN_ACTION | Intent.FILL_IN_CATEGORIES | Intent.FILL_IN_DATA | Intent.FILL_IN_SOURCE_BOUNDS);
		}
	
		// NEW_TASK is required because context need not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void setTaskListener(ITaskListener taskListener) {
		this.taskListener = taskListener;
	}

	/**
	 * 浏览过程中检查任务是否完成,完成则提交
	 */
	private boolean checkTaskPerSec() {
		// Unlike checkTask, this reports no failure, since it runs on every ACTIVITY broadcast
		// while browsing goes on. Returning true tells the receiver to stop listening.
		if (checkTaskTime() && isTaskConditionDone()) {
			requestFinish();
			return true;
		}
		
		return false;
	}
	
	private void checkTask() {
		// This is the final check once the activity reports it has finished. If the time check
		// fails, the condition check is skipped, so onFail gets the time message left in
		// mCheckTaskSign.
		if (checkTaskTime() && isTaskConditionDone()) {
			requestFinish();
			return;
		}

		if (taskListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					taskListener.onFail(sideTask, mCheckTaskSign);
				}
			});
		}
	}

	private boolean checkTaskTime() {
		// For example, startTime 1000, endTime 31500 and taskTime 30000 give 30500 ≥ 30000, so the
		// check passes. A shorter stay stores a reason naming the required time from getSmartTime.
		if (endTime - startTime >= taskTime) {
			return true;
		} else {
			mCheckTaskSign = "需要浏览" + getSmartTime(taskTime) + "才能获取收益";
		}

		return false;
	}

	private void requestFinish() {
		// CPC tasks report through requestCompletedWallTasks, passing the income number, the
		// platform name and whether the type is TYPE_DOWNLOAD. Other tasks use
		// requestCompletedTasks. Both send success to onFinished and errors to onFail on the main
		// thread.
		if(MainTask.PLATFORM_CPC.equals(sideTask.getMainTask().getPlatformName())) {
			IncomeManager.getInstance(context).requestCompletedWallTasks(sideTask,
					sideTask.getIncomeNumber(),
					TYPE_DOWNLOAD.equals(sideTask.getTaskTypeId()),
					sideTask.getMainTask().getPlatformName(), new DataResponse<Boolean>() {
						@Override
						public void onErr(final int status, final String err) {
							if (taskListener != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										taskListener.onFail(sideTask, err);
									}
								});
							}
						}
	
						@Override
						public void onSuccess(final Boolean t) {
							MobclickAgent.onEvent(context, context.getString(R.string(context, "webtask_open")), sideTask.getMainTask().getName() + "_完成");
							if (taskListener != null) {
								handler.post(new Runnable() {
					
									@Override
									public void run() {
										taskListener.onFinished(sideTask);
									}
					
								});
				
							}
						}
			});	
		} else {
			IncomeManager.getInstance(context).requestCompletedTasks(sideTask,new DataResponse<Boolean>() {
				@Override
				public void onSuccess(final Boolean data) {
					MobStatistics.onEvent(context, "webtask_do", sideTask.getMainTask().getName() + "_完成");
					if(taskListener != null){
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								taskListener.onFinished(sideTask);	
							}
							
						});	
					}				
				}

				@Override
				public void onErr(final int status, final String err) {
					if (taskListener != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								taskListener.onFail(sideTask, err);
							}
							
						});						
					}
				}
			});
		}
	}

	class InnerReceiver extends BroadcastReceiver {
		/**
		 * Set once the periodic check succeeds, so a FINISHED broadcast arriving afterwards
		 * neither checks nor unregisters again.
		 */
		boolean isFinished = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			// FINISHED and ACTIVITY broadcasts are handled only when their tag extra equals this
			// app's package name. The HTML source broadcast below is handled whatever its tag.
			if (context.getPackageName().equals(
					intent.getStringExtra("tag"))) {
				String action = intent.getAction();
				if (action.equals("COM.LF.MM.CONTROL.TASK.TOOL_WEBTASKACTIVITY_BROADCAST_FINISHED")) {
					if (!isFinished) {
						endTime = System.currentTimeMillis();
						checkTask();
						// Unregistering after the check lets the next doTask register a fresh
						// receiver with a new startTime.
						context.getApplicationContext().unregisterReceiver(
								receiver);
						receiver = null;
					}
				}
				if (action.equals("COM.LF.MM.CONTROL.TASK.TOOL_WEBTASKACTIVITY_BROADCAST_ACTIVITY")) {
					endTime = System.currentTimeMillis();
					if (checkTaskPerSec()) {
						isFinished = true;
						context.getApplicationContext().unregisterReceiver(
								receiver);
						receiver = null;
					}
				}
			}
			// 接收网页源码,用于验证任务条件
			if (intent.getAction().equals(
					"COM.LF.MM.CONTROL.TASK.TOOL_BROADCAST_HTML_SOURCE")) {
				String htmlSource = intent
						.getStringExtra("COM.LF.MM.CONTROL.TASK.TOOL_BROADCAST_HTML_SOURCE");
				// Each page-source broadcast removes at most one matched condition.
				checkTaskCondition(htmlSource);
			}
		}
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
		// Conditions are rebuilt from the new task's config every time a task is set.
		getTaskCondition();
	}

	/**
	 * 初始化任务条件
	 */
	private void getTaskCondition() {
		mAvtivityCondition = new ArrayList<VerifyDataBean>();
		String cfg = sideTask.getTaskCfg();
		// An empty, blank or "undefined" config leaves the list empty, so isTaskConditionDone
		// passes.
		if (cfg == null || "".equals(cfg.trim()) || "undefined".equals(cfg.trim())) {
			return;
		}

		// Entries are comma-separated key:value pairs and each must contain a colon. Only the
		// activity key is used, and its value is split on ';' into strings to look for in the page
		// source. For example, "activity:a;b,x:y" yields conditions a and b.
		String[] conditions = cfg.split(",");
		for (String condition : conditions) {
			int index = condition.indexOf(":");
			String key = condition.substring(0, index);
			String value = condition.substring(index + 1, condition.length());
			if ("activity".equals(key)) {
				String[] subCons = value.split(";");
				for (String subCon : subCons) {
					mAvtivityCondition.add(new VerifyDataBean(subCon, 0));
				}
			}
		}
	}

	private boolean isTaskConditionDone() {
		// Conditions count as done only when checkTaskCondition has removed every one. Otherwise a
		// reason is stored for checkTask to report.
		if (mAvtivityCondition == null || mAvtivityCondition.size() <= 0) {
			return true;
		}
		
		mCheckTaskSign = "需要达成任务要求,才能获取收益";
		
		return false;
	}

	private void checkTaskCondition(String htmlsource) {
		VerifyDataBean verifyCondition = null;
		
		// Only the first condition found is removed per call. A page holding several condition
		// strings therefore clears them over several broadcasts.
		for (VerifyDataBean verifyDataBean : mAvtivityCondition) {
			if (htmlsource.contains(verifyDataBean.getObj())) {
				verifyCondition = verifyDataBean;
				break;
			}
		}

		if (verifyCondition != null) {
			mAvtivityCondition.remove(verifyCondition);
		}
	}
}
