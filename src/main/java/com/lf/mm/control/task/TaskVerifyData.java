/*
 * Tracks whether a side task's completion conditions are met: required top activities, broadcasts,
 * SMS senders and SMS body text, plus a minimum number of checks. Conditions come either from the
 * task's comma-separated config string or from JSON written by toJson. Only the config constructor
 * registers the object with TaskExtendedConditionManager, under the task's app package. Neither
 * constructor sets sideTask, so setSideTask must be called before checkAll or release. A caller
 * invokes checkAll repeatedly: each call advances tick, refreshes condition statuses and, on
 * success, saves a finished status through TaskFlowManager and logs an analytics event; release
 * unregisters the SMS receiver and records the task so later objects for it use the looser rules.
 */
package com.lf.mm.control.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lf.mm.control.TaskFlowManager;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.CurPackageMsg;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要验证的数据类,包含了目前所有支持的验证数据
 * 
 */
class TaskVerifyData {
	private Context context;

	// 需要验证的启动Activity集合
	private List<VerifyDataBean> avtivityCondition;
	// 需要验证的广播事件集合
	private List<VerifyDataBean> broadcastCondition;

	// 需要验证内容的短信内容
	private List<VerifyDataBean> smsContentCondition;
	// 需要验证内容的短信发送人集合
	private List<VerifyDataBean> smsSenderCondition;
	// 任务提示语配置
	private String parseTip;

	/**
	 * Incremented once per checkAll call and restored from JSON, so progress survives a save and
	 * reload.
	 */
	private int tick;// 时间计数器
	/**
	 * Number of checkAll calls needed before the time condition passes.
	 */
	private int needTime;// 需要存在时间

	/**
	 * Not set by either constructor; it stays null until setSideTask runs.
	 */
	private SideTask sideTask;
	/**
	 * Created lazily by whichever SMS check runs first, then shared by both SMS checks until
	 * release.
	 */
	private TaskSmsReceiver smsReceiver;
	/**
	 * Latest message list delivered by the receiver's listener; it is null until the listener
	 * first fires.
	 */
	private List<TaskSmsReceiver.SmsInfo> smsInfos;
	/**
	 * Set only from the config entry "strict:1". toJson does not store it, so an object rebuilt
	 * from JSON is never strict.
	 */
	private boolean isNeedStrict;

	/**
	 * Matched to avtivityCondition by position: the tip at index i belongs to the condition at
	 * index i. Null when the tip string has no activity_ok key.
	 */
	private List<String> activityOkTip;
	private List<String> activityErrTip;

	/**
	 * Static and shared by all instances. Each key is the main id and the id joined as strings.
	 */
	private static Set<String> taskRecord = new HashSet<String>();

	/**
	 * 解析 类型:内容,类型:内容 格式的数据
	 * 
	 * @param context
	 * @param sideTask
	 */
	public TaskVerifyData(Context context, SideTask sideTask) {
		this.context = context;
		avtivityCondition = new ArrayList<VerifyDataBean>();
		broadcastCondition = new ArrayList<VerifyDataBean>();
		smsContentCondition = new ArrayList<VerifyDataBean>();
		smsSenderCondition = new ArrayList<VerifyDataBean>();

		// A task time of 0 falls back to 60. Otherwise milliseconds are truncated to whole
		// seconds, e.g. 90500 becomes 90.
		if (sideTask.getTaskTime() == 0) {
			needTime = 60;
		} else {
			needTime = (int) (sideTask.getTaskTime() / 1000);
		}
		isNeedStrict = false;
		try {
			String cfg = sideTask.getTaskCfg();
			if (cfg != null && !"".equals(cfg.trim())
					&& !"undefined".equals(cfg.trim())) {
				// Expected form is "activity:a.B;a.C,strict:1". Each segment is split at its first
				// colon, and the value is split on ';'. A segment with no colon makes substring
				// throw. The empty catch then stops parsing, so earlier segments are kept and
				// later ones are dropped.
				String[] conditions = cfg.split(",");
				for (String condition : conditions) {
					int index = condition.indexOf(":");
					String key = condition.substring(0, index);
					String value = condition
							.substring(index + 1, condition.length());
					if ("activity".equals(key)) {
						// 需要存活的启动Activity
						String[] subCons = value.split(";");
						for (String subCon : subCons) {
							avtivityCondition.add(new VerifyDataBean(subCon, 0));
						}
					} else if ("sms_sender".equals(key)) {
						String[] subCons = value.split(";");
						for (String subCon : subCons) {
							smsSenderCondition.add(new VerifyDataBean(subCon,
									0));
						}
					} else if ("sms_content".equals(key)) {
						String[] subCons = value.split(";");
						for (String subCon : subCons) {
							smsContentCondition.add(new VerifyDataBean(subCon,
									0));
						}
					} else if ("broadcast".equals(key)) {
						String[] subCons = value.split(";");
						for (String subCon : subCons) {
							broadcastCondition.add(new VerifyDataBean(subCon, 0));
						}
					} else if ("strict".equals(key)) {
						// Any value other than exactly "1", such as "true", leaves strict off.
						isNeedStrict = value.equals("1");
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// The raw string is kept so toJson can store it and the JSON constructor can parse it
			// again.
			parseTip = sideTask.getTaskTip();
			String taskTip = parseTip;
			if (taskTip != null && !"".equals(taskTip.trim())
					&& !"undefined".equals(taskTip.trim())) {
				// 验证通过后的提示语 activity_ok:[字符串用分号隔开]
				// 验证不通过提示语 activity_err:[字符串用分号隔开]
				String[] tipConditions = taskTip.split(",");
				for (String tipCon : tipConditions) {
					int index = tipCon.indexOf(":");
					String key = tipCon.substring(0, index);
					String value = tipCon.substring(index + 1, tipCon.length());
					if ("activity_ok".equals(key)) {
						String[] subCons = value.split(";");
						// If the same key repeats, a fresh list replaces the earlier one.
						activityOkTip = new ArrayList<String>();
						for (String subCon : subCons) {
							activityOkTip.add(subCon);
						}
					} else if ("activity_err".equals(key)) {
						String[] subCons = value.split(";");
						activityErrTip = new ArrayList<String>();
						for (String subCon : subCons) {
							activityErrTip.add(subCon);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		TaskExtendedConditionManager.getInstance(context)
				.saveTaskVerifyData(sideTask.getAppPackage(), this);
	}

	/**
	 * 解析json结构
	 * 
	 * @param context
	 * @param json
	 */
	public TaskVerifyData(Context context, JSONObject json) {
		this.context = context;
		avtivityCondition = new ArrayList<VerifyDataBean>();
		broadcastCondition = new ArrayList<VerifyDataBean>();
		smsContentCondition = new ArrayList<VerifyDataBean>();
		smsSenderCondition = new ArrayList<VerifyDataBean>();

		// A missing "tick" leaves the counter at 0.
		if (json.has("tick")) {
			try {
				tick = json.getInt("tick");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("need_time")) {
			try {
				needTime = json.getInt("need_time");
			} catch (JSONException e) {
				e.printStackTrace();
				needTime = 60;
			}
		} else {
			needTime = 60;
		}
		try {
			// The key spelling "avtivity_condition" must match toJson. A malformed entry throws,
			// and the empty catch skips every remaining array, while entries already added are
			// kept.
			if (json.has("avtivity_condition")) {
				JSONArray temp = json.getJSONArray("avtivity_condition");
				int len = temp.length();
				JSONObject subJson = null;
				for (int i = 0; i < len; i++) {
					subJson = temp.getJSONObject(i);
					VerifyDataBean dataBean = new VerifyDataBean(subJson);
					avtivityCondition.add(dataBean);
				}
			}

			if (json.has("broadcast_condition")) {
				JSONArray temp = json.getJSONArray("broadcast_condition");
				int len = temp.length();
				JSONObject subJson = null;
				for (int i = 0; i < len; i++) {
					subJson = temp.getJSONObject(i);
					VerifyDataBean dataBean = new VerifyDataBean(subJson);
					broadcastCondition.add(dataBean);
				}
			}

			if (json.has("smscontent_condition")) {
				JSONArray temp = json.getJSONArray("smscontent_condition");
				int len = temp.length();
				JSONObject subJson = null;
				for (int i = 0; i < len; i++) {
					subJson = temp.getJSONObject(i);
					VerifyDataBean dataBean = new VerifyDataBean(subJson);
					smsContentCondition.add(dataBean);
				}
			}

			if (json.has("smssender_condition")) {
				JSONArray temp = json.getJSONArray("smssender_condition");
				int len = temp.length();
				JSONObject subJson = null;
				for (int i = 0; i < len; i++) {
					subJson = temp.getJSONObject(i);
					VerifyDataBean dataBean = new VerifyDataBean(subJson);
					smsSenderCondition.add(dataBean);
				}
			}
		} catch (Exception e) {
		}

		try {
			if (json.has("task_tip")) {
				parseTip = json.getString("task_tip");
				String taskTip = parseTip;
				if (taskTip != null && !"".equals(taskTip.trim())
						&& !"undefined".equals(taskTip.trim())) {
					// 验证通过后的提示语 activity_ok:[字符串用分号隔开]
					// 验证不通过提示语 activity_err:[字符串用分号隔开]
					String[] tipConditions = taskTip.split(",");
					for (String tipCon : tipConditions) {
						int index = tipCon.indexOf(":");
						String key = tipCon.substring(0, index);
						String value = tipCon.substring(index + 1,
								tipCon.length());
						if ("activity_ok".equals(key)) {
							String[] subCons = value.split(";");
							activityOkTip = new ArrayList<String>();
							for (String subCon : subCons) {
								activityOkTip.add(subCon);
							}
						} else if ("activity_err".equals(key)) {
							String[] subCons = value.split(";");
							activityErrTip = new ArrayList<String>();
							for (String subCon : subCons) {
								activityErrTip.add(subCon);
							}
						}
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 检查时间是否已经满足
	 * 
	 * @return
	 */
	private boolean checkTime() {
		return tick >= needTime;
	}

	/**
	 * 检查当前所以activity是否存
	 * 
	 * @return
	 */
	private boolean checkActivity() {
		// 该检查只是单纯检查了顶层的Activity
		if (avtivityCondition.size() != 0) {
			String activityName = null;
			// From Lollipop on, the foreground class name comes from CurPackageMsg. Earlier
			// versions ask ActivityManager for the single most recent task's top activity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				activityName = CurPackageMsg.getInstance().getCurClassName();
			} else {
				ActivityManager manager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
				if (tasksInfo.size() > 0) {
					activityName = tasksInfo.get(0).topActivity.getClassName();
				}
			}
			if (activityName != null) {
				int size = avtivityCondition.size();
				for (int i = 0; i < size; i++) {
					VerifyDataBean temp = avtivityCondition.get(i);
					// The match is the condition string containing the current class name, not the
					// reverse. The break means at most one condition is updated per call.
					if (temp.getObj().contains(activityName)) {
						// The tip shows only when a condition moves from 0 to 1, so revisiting the
						// activity does not repeat the toast.
						if (temp.getStatus() == 0) {
							// 被激活
							if (activityOkTip != null) {
								// 提示语被激活
								try {
									// If there are fewer ok tips than conditions, get throws, the
									// exception is swallowed, and no toast appears.
									final String tip = activityOkTip.get(i);
									if (!"".equals(tip.trim())) {
										// Posted to the main looper so the Toast is created on the
										// main thread whatever thread calls checkAll.
										Handler handler = new Handler(
												Looper.getMainLooper());
										handler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context, tip,
														Toast.LENGTH_LONG).show();
											}
										});
									}
								} catch (Exception e) {
								}
							}
						}
						temp.setStatus(1);
						break;
					}
				}
			}
			// Statuses persist across calls, so required activities can be reached in separate
			// calls and in any order. All of them must have reached 1.
			boolean result = true;
			for (VerifyDataBean temp : avtivityCondition) {
				result &= temp.getStatus() == 1;
				if (!result) {
					break;
				}
			}
			return result;
		} else {
			return true;
		}
	}

	/**
	 * 检查所有广播是否存活
	 * 
	 * @return
	 */
	private boolean checkBroadcast() {
		// This class never sets broadcast statuses. It only reads them from the live list that
		// getBroadcastCondition returns.
		if (broadcastCondition.size() != 0) {
			boolean result = true;
			for (VerifyDataBean temp : broadcastCondition) {
				result &= temp.getStatus() == 1;
				if (!result) {
					break;
				}
			}
			return result;
		} else {
			return true;
		}
	}

	/**
	 * 检查短信条件是否存在
	 * 
	 * @return
	 */
	private boolean checkSms() {
		// Because && short-circuits, checkSms_Sender does not run while content conditions are
		// unmet. Sender statuses therefore stop updating until the content conditions pass.
		return checkSms_Content() && checkSms_Sender();
	}

	/**
	 * 检查发送人条件是否存在
	 * 
	 * @return
	 */
	private boolean checkSms_Sender() {
		if (smsSenderCondition.size() != 0) {
			// Registering and refreshing happen only on the first call; later calls just read
			// smsInfos.
			if (smsReceiver == null) {
				smsReceiver = new TaskSmsReceiver(context);
				smsReceiver.register(context);
				smsReceiver.setSmsListener(new TaskSmsReceiver.TaskSmsListener() {
					@Override
					public void onChange(List<TaskSmsReceiver.SmsInfo> list) {
						smsInfos = list;
					}
				});
				smsReceiver.refresh();
			}
			// Until the listener has delivered a list, nothing is marked on this call.
			if (smsInfos != null) {
				for (TaskSmsReceiver.SmsInfo smsInfo : smsInfos) {
					// The break means one message marks at most the first sender condition that
					// its address contains.
					for (VerifyDataBean verifyDataBean : smsSenderCondition) {
						if (smsInfo.getAddress().contains(
								verifyDataBean.getObj())) {
							verifyDataBean.setStatus(1);
							break;
						}
					}
				}
			}
			boolean result = true;
			for (VerifyDataBean temp : smsSenderCondition) {
				result &= temp.getStatus() == 1;
				if (!result) {
					break;
				}
			}
			return result;
		} else {
			return true;
		}
	}

	/**
	 * 检查短信内容是否被满足
	 * 
	 * @return
	 */
	private boolean checkSms_Content() {
		if (smsContentCondition.size() != 0) {
			if (smsReceiver == null) {
				smsReceiver = new TaskSmsReceiver(context);
				smsReceiver.register(context);
				smsReceiver.setSmsListener(new TaskSmsReceiver.TaskSmsListener() {
					@Override
					public void onChange(List<TaskSmsReceiver.SmsInfo> list) {
						smsInfos = list;
					}
				});
				smsReceiver.refresh();
			}
			if (smsInfos != null) {
				for (TaskSmsReceiver.SmsInfo smsInfo : smsInfos) {
					for (VerifyDataBean verifyDataBean : smsContentCondition) {
						// Unlike the sender check, one message body can satisfy several content
						// conditions at once.
						if (smsInfo.getBody()
								.contains(verifyDataBean.getObj())) {
							verifyDataBean.setStatus(1);
						}
					}
				}
			}
			boolean result = true;
			for (VerifyDataBean temp : smsContentCondition) {
				result &= temp.getStatus() == 1;
				if (!result) {
					break;
				}
			}
			return result;
		} else {
			return true;
		}
	}

	/**
	 * 验证是否满足第二个完成条件
	 * 
	 * @return
	 */
	private boolean checkSecCondition() {
		TaskFlowManager taskFlowManager = TaskFlowManager.getInstance(context);
		double curApkInstallProgress = taskFlowManager
				.getTaskInterfaceCondition(context, sideTask);
		// Passes when the install progress reported by TaskFlowManager is at least 0.5.
		return curApkInstallProgress >= 0.5;
	}

	/**
	 * 是否是第一次启动该任务
	 * 
	 * @return
	 */
	private boolean isFirstDo() {
		// taskRecord is static and held only in memory, so a task counts as first-run again after
		// the process restarts.
		return !taskRecord.contains(sideTask.getMainId() + "" + sideTask.getId());
	}

	/**
	 * 检查所有条件是否满足,满足及提升状态为完成
	 * 
	 * @return
	 */
	public boolean checkAll() {
		// The time condition counts calls, not elapsed time: with needTime 60, the 60th call is
		// the first that can pass.
		tick++;
		// All four checks run before they are combined. The side effects (toasts, SMS receiver
		// setup, status updates) therefore happen on every call, even when an earlier check
		// already fails.
		boolean activity = checkActivity();
		boolean broadcast = checkBroadcast();
		boolean sms = checkSms();
		boolean time = checkTime();
		// Until release records this task, the activity condition is mandatory and success saves
		// status 100.
		if (isFirstDo()) {
			// 当前状态为第一次启动
			boolean result = activity && broadcast && sms && time;
			if (result) {
				TaskFlowManager taskFlowManager = TaskFlowManager
						.getInstance(context);
				taskFlowManager.saveTaskFinishedStatue(context, sideTask, 100);
				MobclickAgent
						.onEvent(
								context,
								context.getString(R.string(context,
										"task_finished_activity_condition")),
								"sec_activity");
			}
			return result;
		} else {
			// 正常情况验证
			boolean secCondition = isNeedStrict ? false : checkSecCondition();
			// Example: activity false, progress 0.6, and broadcast, SMS and time all true. The
			// result is true, the event is logged as sec_condition, and status 49 is saved.
			boolean result = (activity | secCondition) && broadcast && sms
					&& time;
			if (result) {
				if (secCondition && !activity) {
					MobclickAgent
							.onEvent(
									context,
									context.getString(R.string(context,
											"task_finished_activity_condition")),
									"sec_condition");
				} else {
					MobclickAgent
							.onEvent(
									context,
									context.getString(R.string(context,
											"task_finished_activity_condition")),
									"sec_activity");
				}
				TaskFlowManager taskFlowManager = TaskFlowManager
						.getInstance(context);
				// Status 100 is saved only when the activity condition itself passed. Success
				// through the fallback saves 49.
				if (activity) {
					taskFlowManager
							.saveTaskFinishedStatue(context, sideTask, 100);
				} else {
					taskFlowManager
							.saveTaskFinishedStatue(context, sideTask, 49);
				}
			}
			return result;
		}
	}

	/**
	 * 获取所有启动Activity数据
	 * 
	 * @return
	 */
	public List<VerifyDataBean> getAvtivityCondition() {
		return avtivityCondition;
	}

	/**
	 * 获取所有广播数据
	 * 
	 * @return
	 */
	public List<VerifyDataBean> getBroadcastCondition() {
		return broadcastCondition;
	}

	/**
	 * 获取所有短信内容数据
	 * 
	 * @return
	 */
	public List<VerifyDataBean> getSmsContentCondition() {
		return smsContentCondition;
	}

	/**
	 * 获取所有短信发送人数据
	 * 
	 * @return
	 */
	public List<VerifyDataBean> getSmsSenderCondition() {
		return smsSenderCondition;
	}

	/**
	 * Must be called before checkAll, release or checkSecCondition, because they read sideTask.
	 */
	public void setSideTask(SideTask sideTask) {
		this.sideTask = sideTask;
	}

	/**
	 * 释放短信识别模块
	 */
	public void release() {
		// 释放短信内容检索
		if (smsReceiver != null) {
			// Set to null so a later SMS check on this object would register a new receiver.
			smsReceiver.unRegister(context);
			smsReceiver = null;
		}
		// After this, isFirstDo returns false for the same task in this process, so the non-strict
		// fallback applies.
		taskRecord.add(sideTask.getMainId() + "" + sideTask.getId());
	}

	/**
	 * Keys match the JSON constructor. sideTask and the strict flag are not written, and the tip
	 * lists are rebuilt from task_tip on load.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("tick", tick);
		JSONArray activityArray = new JSONArray();
		for (VerifyDataBean temp : avtivityCondition) {
			activityArray.put(temp.toJson());
		}
		result.put("avtivity_condition", activityArray);
		JSONArray broadcastArray = new JSONArray();
		for (VerifyDataBean temp : broadcastCondition) {
			broadcastArray.put(temp.toJson());
		}
		result.put("broadcast_condition", broadcastArray);
		JSONArray smsContentArray = new JSONArray();
		for (VerifyDataBean temp : smsContentCondition) {
			smsContentArray.put(temp.toJson());
		}
		result.put("smscontent_condition", smsContentArray);
		JSONArray smsSenderArray = new JSONArray();
		for (VerifyDataBean temp : smsSenderCondition) {
			smsSenderArray.put(temp.toJson());
		}
		result.put("smssender_condition", smsSenderArray);
		result.put("task_tip", parseTip);
		result.put("need_time", needTime);
		return result;
	}

	/**
	 * 获得当前失败提示语
	 * 
	 * @return
	 */
	public String getErrorTip() {
		// With error tips and activity conditions present, it returns the tip at the index of the
		// first unmet activity. When every activity is met it returns null, even if time is still
		// short.
		if (activityErrTip != null) {
			if (avtivityCondition != null && avtivityCondition.size() > 0) {
				int size = avtivityCondition.size();
				for (int i = 0; i < size; i++) {
					VerifyDataBean verifyDataBean = avtivityCondition.get(i);
					if (verifyDataBean.getStatus() == 0) {
						try {
							return activityErrTip.get(i);
						} catch (Exception e) {
							return null;
						}
					}
				}
				return null;
			} else {
				if (!checkTime()) {
					// needTime is converted to milliseconds for getSmartTime. The message tells
					// the user the app must be used for that long to earn the reward.
					return "需要体验满" + ITaskApi.getSmartTime(needTime * 1000) + "才能获取到收益";
				} else {
					return null;
				}
			}
		} else {
			if (!checkTime()) {
				return "需要体验满" + ITaskApi.getSmartTime(needTime * 1000) + "才能获取到收益";
			} else {
				return null;
			}
		}
	}
}
