/*
 * Keeps one shared, sorted list of displayable main tasks, drawn from several task-platform
 * factories that it starts asynchronously. init or initNoActivity first fetches online params,
 * then starts every installed factory on the main thread. Each factory reports back through a
 * HANDLER_AD_INIT message, and handleMessage registers successful factories, rebuilds the list
 * with revolution and notifies the ITaskLoad listener. A 16-second HANDLER_AD_OVERTIME message
 * ends a run whose results have not all arrived. revolution drops tasks that isNeedFilter rejects,
 * counts those finished today, broadcasts count changes and orders tasks by network type.
 * InnerReceiver re-sorts on Wi-Fi changes and rebuilds at 00:05.
 */
package com.lf.mm.control.task.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lf.controler.tools.NetWorkManager;
import com.lf.controler.tools.SaveTime;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.task.ITaskApi;
import com.lf.mm.control.task.TaskDuoMengWall;
import com.lf.mm.control.task.TaskOmissionsManager;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.IPromise;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.mobi.tool.MMData;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 任务平台
 */
public class TaskPlatformManager implements Handler.Callback {

	/**
	 * Created lazily by getInstance without locking, so the first caller's context is the one kept
	 * for the life of the process.
	 */
	private static TaskPlatformManager instance;

	private Context context;
	/**
	 * Bound to the main looper with this class as callback, so the factory start loop, all init
	 * results and the timeout run on one thread and update the counters in order.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);
	private static int HANDLER_AD_INIT = 1;
	private static int HANDLER_AD_OVERTIME = 2;

	/**
	 * The three counters drive completion: adCount rises once per installed factory started,
	 * handleAdCount once per result, adFailCount once per failed result; all are reset to zero
	 * when a run completes or times out.
	 */
	private int adCount;// 广告开启数量
	private int adFailCount;// 广告初始化失败数量
	private int handleAdCount;// 已经处理过的广告数量
	private ITaskLoad adInitListener;
	private boolean isIniting;// 正在初始化
	/**
	 * Only factories that reported success in the current run; cleared on each init and sorted in
	 * place by priority inside revolution.
	 */
	private List<TuisFactory> adFactories;// 广告平台的任务数据源
	/**
	 * Also used as the lock object in revolution and in InnerReceiver, so the list must never be
	 * reassigned, only cleared and refilled.
	 */
	private List<MainTask> allMainTasks;// 广告平台最新的所有任务

	private MainTask lastBanTask;// 最后一条点击过的广告
	private List<MainTask> mSignTaskList;
	private List<MainTask> mTodayFinishedTaskList;// 今天完成的任务列表

	private int todayFinishedTaskCount;// 今天完成的任务数量

	/**
	 * Filled in handleMessage with the HomeTaskTuis tasks whose template id is TEMP_ID_LOCK, which
	 * are taken out of the home factory's list.
	 */
	private List<MainTask> otherMainTasks;// 记录一些在其它界面显示的任务

	/**
	 * Every candidate factory. It is built once by whichever init method runs first, and later
	 * runs reuse it.
	 */
	private List<TuisFactory> allFactories;

	private int isTaskFactoryAddedStatue = -1;// 判断是否加入当前任务平台，-1:未操作，1：已经移除，2：已经加入

	/**
	 * Any context passed after the first call is ignored, because the existing instance is
	 * returned.
	 */
	public static TaskPlatformManager getInstance(Context context) {
		if (null == instance) {
			instance = new TaskPlatformManager(context);
		}
		return instance;
	}

	/**
	 * Runs once per process because the class is a singleton, so the receiver for connectivity
	 * changes and minute ticks is registered only once, on the application context.
	 */
	private TaskPlatformManager(Context context) {
		this.context = context;
		// 初始化数据源列表
		adFactories = new ArrayList<TuisFactory>();
		allMainTasks = new ArrayList<MainTask>();
		otherMainTasks = new ArrayList<MainTask>();
		TaskLooperUtil.getInstance(context).start();
		// 任务漏单检查
		TaskOmissionsManager.getInstance(context).check();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_TIME_TICK);
		context.getApplicationContext().registerReceiver(new InnerReceiver(),
				filter);
	}

	private void initOther(Context context) {
		TaskDuoMengWall.init(context);
		HomeTaskManager.getInstance(context).initThirdTaskData();
	}

	/**
	 * The listener is stored before the in-progress check, so a second call during a run gets
	 * onLoading and also becomes the listener that receives that run's final onSuccess or onErr.
	 */
	public void init(final Context activity, ITaskLoad adInitListener) {
		this.adInitListener = adInitListener;
		if (isIniting) {
			adInitListener.onLoading();
			return;
		}
		isIniting = true;
		adInitListener.onStart();
		// Offline: the run ends at once with an error and isIniting is cleared, so a later call
		// can start again.
		if (!NetWorkManager.getInstance(context).isConnect()) {
			adInitListener.onErr("请检查网络");
			isIniting = false;
			return;
		}
		todayFinishedTaskCount = 0;
		initOther(context);

		otherMainTasks.clear();
		allMainTasks.clear();
		// Re-enabled here because a timeout sets it to false to drop late factory results from the
		// previous run.
		handleAdInit = true;

		// allFactories is built once. After initNoActivity has built the short list (status 1), the next
		// init adds these two factories once and sets status 2 so they are never added twice.
		if (allFactories == null) {
			allFactories = new ArrayList<TuisFactory>();
			allFactories.add(new WapsTaskTuis(context));
			allFactories.add(new HomeTaskTuis(context));
			allFactories.add(new YouMiTaskTuis(context));
			allFactories.add(new DianLeTaskTuis(context));
			allFactories.add(new DuoMengTaskTuis(context));
			allFactories.add(new DianRTaskTuis(context));
		} else {
			if (isTaskFactoryAddedStatue == 1) {
				allFactories.add(new DianLeTaskTuis(context));
				allFactories.add(new WapsTaskTuis(context));
				isTaskFactoryAddedStatue = 2;
			}
		}
		// Cleared so that revolution only reads factories that succeed in this run; handleMessage
		// adds them back one by one.
		adFactories.clear();

		IncomeAllocationManager allocationManager = IncomeAllocationManager
				.getInstance(context.getApplicationContext());
		// The Boolean delivered on success is not read; getting a success at all is what lets the
		// factories start.
		allocationManager.getOnlineParams(new DataResponse<Boolean>() {

			@Override
			public void onSuccess(Boolean t) {
				// Posted to the handler so that the whole loop, including every adCount increment,
				// finishes before any result message is handled. Results queued during the loop
				// then compare against the final adCount.
				handler.post(new Runnable() {

					@Override
					public void run() {
						for (final TuisFactory push : allFactories) {
							Log.i("ccc","push   " + push.getFactoryName() + "   " + push.isInstall());
							// Factories that are not installed are skipped and not counted. If
							// none are installed, no result message arrives and only the timeout
							// ends the run.
							if (push.isInstall()) {
								adCount++;
								push.init(activity, new IPromise<Boolean>() {
									@Override
									public void onSuccess(Boolean t) {
										// After a timeout this flag is false, so a factory that
										// answers late sends nothing.
										if (handleAdInit) {
											// arg1:200
											Message message = handler.obtainMessage(
											HANDLER_AD_INIT, push);
											// arg1 200 is what handleMessage treats as success; a
											// message that does not set it has arg1 0 and counts
											// as a failure.
											message.arg1 = 200;
											message.obj = push;
											handler.sendMessage(message);
										}
									}

									@Override
									public void onErr(int statusCode, String tip) {
										if (handleAdInit) {
											// Failure message: obj is Boolean false and arg1 stays
											// 0, so handleMessage only increments adFailCount.
											handler.sendMessage(handler
													.obtainMessage(
															HANDLER_AD_INIT, false));
										}
									}
								});
							}
						}
					}
				});
				// Armed only after the online params arrive; if they fail, no factory starts and
				// the run ends here with an error.
				handler.sendEmptyMessageDelayed(HANDLER_AD_OVERTIME, 16000);
			}

			@Override
			public void onErr(int errCode, String errTip) {
				// Clears the flag so a later init can retry after the online params fail.
				isIniting = false;
				TaskPlatformManager.this.adInitListener.onErr("初始化失败");
			}
		});


	}

	/**
	 * Gates the factory callbacks; set back to true at the start of each run and to false by the
	 * timeout.
	 */
	private boolean handleAdInit = true;

	/**
	 * Same flow as init, but when no factory list exists yet it builds a shorter one with
	 * HomeTaskTuis and YouMiTaskTuis and sets the status to 1, so the next init adds
	 * DianLeTaskTuis and WapsTaskTuis to it.
	 */
	public void initNoActivity(final Context activity, ITaskLoad adInitListener) {
		this.adInitListener = adInitListener;
		if (isIniting) {
			adInitListener.onLoading();
			return;
		}
		isIniting = true;
		adInitListener.onStart();
		if (!NetWorkManager.getInstance(context).isConnect()) {
			adInitListener.onErr("请检查网络");
			isIniting = false;
			return;
		}
		todayFinishedTaskCount = 0;
		initOther(context);

		otherMainTasks.clear();
		allMainTasks.clear();
		handleAdInit = true;

		if (allFactories == null) {
			allFactories = new ArrayList<TuisFactory>();
			allFactories.add(new HomeTaskTuis(context));
			allFactories.add(new YouMiTaskTuis(context));
			isTaskFactoryAddedStatue = 1;
		}
		adFactories.clear();
		IncomeAllocationManager allocationManager = IncomeAllocationManager
				.getInstance(context.getApplicationContext());
		allocationManager.getOnlineParams(new DataResponse<Boolean>() {

			@Override
			public void onSuccess(Boolean t) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						for (final TuisFactory push : allFactories) {
							if (push.isInstall()) {
								adCount++;
								push.init(activity, new IPromise<Boolean>() {
									@Override
									public void onSuccess(Boolean t) {
										if (handleAdInit) {
											Message message = handler
													.obtainMessage(
															HANDLER_AD_INIT,
															push);
											// arg1:200
											message.arg1 = 200;
											message.obj = push;
											handler.sendMessage(message);
										}
									}

									@Override
									public void onErr(int statusCode, String tip) {
										if (handleAdInit) {
											handler.sendMessage(handler
													.obtainMessage(
															HANDLER_AD_INIT,
															false));
										}
									}
								});
							}
						}
					}
				});
				// Armed only after the online params succeed, the same as in init.
				handler.sendEmptyMessageDelayed(HANDLER_AD_OVERTIME, 16000);
			}

			@Override
			public void onErr(int errCode, String errTip) {
				isIniting = false;
				TaskPlatformManager.this.adInitListener.onErr("初始化失败");
			}
		});

	}

	/**
	 * Returns the live list, which revolution clears and refills in place.
	 */
	public List<MainTask> getAllMainTasks() {
		return allMainTasks;
	}

	/**
	 * Finds the finished main task by its platform tag. For "DianRu", ids carry a "dianru_"
	 * prefix. For PLATFORM_THIRD_U, the tag is matched against the first side task's id. For
	 * DuoMeng the tag is the id itself, and for DianLe the prefix is "dianle_". If several tasks
	 * match, the last one wins. taskFrom must not be null, because equals is called on it.
	 */
	public void taskFinishedByCommMsg(String mainTag, String sideUrl,
			String taskFrom) {
		MainTask mTask = null;
		if (taskFrom.equals("DianRu")) {
			for (MainTask mainTask : allMainTasks) {
				if ((mainTask.getPushFactory() instanceof DianRTaskTuis)
						&& mainTask.getId().equals("dianru_" + mainTag)) {
					mTask = mainTask;
					// 点入 跳转统计
					MobclickAgent.onEvent(context,
							context.getString(R.string(context, "task_dr_info")),
							"finished");
					MobclickAgent.onEvent(context,
							context.getString(R.string(context, "platform_jh")),
							"点入");
				}
			}
		} else if (taskFrom.equals(MainTask.PLATFORM_THIRD_U)) {
			for (MainTask mainTask : allMainTasks) {
				if (mainTask.getPushFactory() instanceof YouMiTaskTuis) {
					// Assumes every YouMiTaskTuis main task has at least one side task.
					SideTask youSideTask = mainTask.getSideTasks().get(0);
					if (youSideTask.getId().equals(mainTag)) {
						mTask = mainTask;
						// For this platform sideUrl "1" logs an experience event and "2" a sign-in
						// event; each is sent twice. Any other value logs nothing.
						if (sideUrl != null && !sideUrl.equals("")) {
							if (sideUrl.equals("1")) {
								// 有米体验统计
								MobclickAgent.onEvent(context, context
										.getString(R.string(context,
												"platform_exp")), taskFrom);
								MobclickAgent
										.onEvent(
												context,
												context.getString(R
														.string(context,
																"platform_exp")),
												taskFrom);
							} else if (sideUrl.equals("2")) {
								// 有米签到统计
								MobclickAgent.onEvent(context, context
										.getString(R.string(context,
												"platform_sign")), taskFrom);
								MobclickAgent
										.onEvent(
												context,
												context.getString(R
														.string(context,
																"platform_sign")),
												taskFrom);
							}
						}
					}
				}
			}
		} else if (taskFrom.equals(MainTask.PLATFORM_DUOMENG)) {
			for (MainTask mainTask : allMainTasks) {
				if ((mainTask.getPushFactory() instanceof DuoMengTaskTuis)
						&& mainTask.getId().equals(mainTag)) {
					mTask = mainTask;
					if (sideUrl != null && !sideUrl.equals("")) {
						// "0" counts as the experience case and saves the side task through the
						// DuoMeng factory; any other non-empty value is logged as a sign-in.
						if (sideUrl.equals("0")) {
							SideTask duoSideTask = mainTask
									.getSideTasks().get(0);
							DuoMengTaskTuis duoFactory = (DuoMengTaskTuis) duoSideTask
									.getMainTask().getPushFactory();
							duoFactory.saveTaskToFile(context, duoSideTask);
							// 多盟体验统计 参数：完成的任务的Platform
							MobclickAgent.onEvent(context, context
									.getString(R.string(context,
											"platform_exp")), taskFrom);
						} else {
							// 多盟签到统计 参数：完成的任务的Platform
							MobclickAgent
									.onEvent(
											context,
											context.getString(R.string(context,
													"platform_sign")),
											taskFrom);
							// 新增多盟签到统计
							MobclickAgent
									.onEvent(
											context,
											context.getString(R.string(context,
													"platform_sign_info")),
											"success");
						}
					}
				}
			}
		} else if (taskFrom.equals(MainTask.PLATFORM_DIANLE)) {
			for (MainTask mainTask : allMainTasks) {
				if ((mainTask.getPushFactory() instanceof DianLeTaskTuis)
						&& mainTask.getId().equals("dianle_" + mainTag)) {
					mTask = mainTask;
					if (sideUrl != null && !sideUrl.equals("")) {
						if (sideUrl.equals("1")) {
							// 点乐体验统计 参数：完成的任务的Platform
							MobclickAgent
									.onEvent(
											context,
											context.getString(R.string(context,
													"platform_exp")),
											taskFrom);
						} else {
							// 点乐签到统计 参数：完成的任务的Platform
							MobclickAgent
									.onEvent(
											context,
											context.getString(R.string(context,
													"platform_sign")),
											taskFrom);
							// 新增点乐签到统计
							MobclickAgent
									.onEvent(
											context,
											context.getString(R.string(context,
													"platform_sign_info")),
											"success");
						}
					}
				}
			}
		}

		// Only the first unfinished side task is passed on. If every side task is already
		// finished, nothing is removed.
		if (mTask != null) {
			TaskPlatformManager.getInstance(context).setLastBanTask(mTask);
			for (SideTask sideTask : mTask.getSideTasks()) {
				if (!sideTask.isFinished()) {
					taskFinished(sideTask);
					break;
				}
			}
		}
	}

	/**
	 * Wall-type tasks are matched by the newly installed package name instead of by object; the
	 * last matching task is removed and the method returns without updating today's count or
	 * sending the analytics event.
	 */
	public void taskFinished(SideTask sideTask) {
		MainTask mainTask = sideTask.getMainTask();
		String curPackage = CurPackageMsg.getInstance()
				.getNewInstallPackage();

		if (ITaskApi.TYPE_WALL.equals(sideTask.getTaskTypeId()) && this.allMainTasks != null
				&& curPackage != null) {
			MainTask searchTask = null;
			for (MainTask allMainTask : this.allMainTasks) {
				if (allMainTask.getPackageName().equals(curPackage)) {
					searchTask = allMainTask;
				}
			}
			this.allMainTasks.remove(searchTask);

			return;
		}

		// Otherwise the main task is removed. If any of its side tasks has a last finish date
		// equal to today (yyyy/MM/dd from SaveTime), the task is added to today's list, and the
		// count rises unless that side task is a sign-in.
		boolean isNeedRemove = true;
		if (isNeedRemove && this.allMainTasks != null
				&& allMainTasks.contains(mainTask)) {
			this.allMainTasks.remove(mainTask);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			SaveTime saveTime = SaveTime.getInstance(context);
			String strCurrentTime = sdf.format(new Date(saveTime
					.currentTimeMillis()));
			for (SideTask temp : mainTask.getSideTasks()) {
				if (strCurrentTime.equals(temp.getLastFinishTime())) {
					mTodayFinishedTaskList.add(mainTask);
					// 类型为20的子任务不计入今天完成的任务数
					if (!temp.getTaskTypeId().equals(ITaskApi.TYPE_SIGNIN)) {
						todayFinishedTaskCount++;
					}
					break;
				}
			}
		}
		MobclickAgent.onEvent(context,
				context.getString(R.string(context, "home_apk_parsing")),
				"success");
	}

	/**
	 * 更新各平台任务到 列表中
	 */
	public List<MainTask> revolution() {
		// Holding the lock while rebuilding keeps InnerReceiver from sorting the list halfway
		// through a rebuild.
		synchronized (allMainTasks) {
			// 1.清空任务
			allMainTasks.clear();
			// A fresh list each time, so a caller holding the previous result of
			// getTodayFinishedTask keeps its old contents.
			mTodayFinishedTaskList = new ArrayList<MainTask>();

			// 2.按优先级遍历平台，从每个平台中： a) 抓取任务列表 b) 过滤掉一些不符合规则的任务，c)符合规则的统一放到一个list
			List<TuisFactory> platformList = sortAdPlatformByPriority();
			// Reset together with the rebuild because this loop recounts every filtered task from
			// scratch.
			todayFinishedTaskCount = 0;
			for (TuisFactory platformFactory : platformList) {
				List<MainTask> taskList = platformFactory.getDataSource();
				if (taskList == null || taskList.size() <= 0) {
					continue;
				}
				// 统计今天完成任务数
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				SaveTime saveTime = SaveTime.getInstance(context);
				String strCurrentTime = sdf.format(new Date(saveTime
						.currentTimeMillis()));
				for (MainTask mainTask : taskList) {
					// A filtered task is hidden. It is counted only if one of its side tasks
					// finished today. Example: a hidden task whose download side task finished
					// today adds 1; if that side task were a sign-in, it would join the list
					// without raising the count.
					boolean isNeedFilter = isNeedFilter(mainTask);
					if (isNeedFilter) {
						for (SideTask temp : mainTask.getSideTasks()) {
							if (strCurrentTime.equals(temp.getLastFinishTime())) {
								mTodayFinishedTaskList.add(mainTask);
								// 类型为20的子任务不计入今天完成的任务数
								if (!temp.getTaskTypeId().equals(ITaskApi.TYPE_SIGNIN)) {
									todayFinishedTaskCount++;
								}
								break;
							}
						}
					} else {// 需要展示的任务列表
						allMainTasks.add(mainTask);
					}
				}
			}

			// True only when every factory in allFactories initialized and was added to adFactories.
			if (allFactories != null && platformList.size() == allFactories.size()) {
				// 统计第一天的任务数
				MobclickAgent.onEvent(context, context.getString(R.string(
						context, "user_first_day_task_num")),
						allMainTasks.size() + "");
			}
		}
		// Broadcasts only when the shown count changes. The newcomer count starts at the number of
		// newcomer side tasks and loses one for a type "1" entry when the user has an account, and
		// one for a type "2" entry when the user has an invitation code. Example: 3 newcomer side
		// tasks, account set, 5 shown tasks: the broadcast sends 5 + 2 = 7.
		if (allMainTasks.size() != lastTaskNum) {
			MainTask handTask = TaskControlManager.getInstance(context)
					.getNewHandTask();// 新手任务
			ScreenUser screenUser = UserManager.getInstance(context).getUser();
			int newHandTaskNum = 0;
			if (handTask != null) {
				newHandTaskNum = handTask.getSideTasks().size();
				if (handTask != null) {
					for (SideTask sideTask : handTask.getSideTasks()) {
						// Each newcomer side task's intent must carry a non-null "type" extra.
						String type = sideTask.getEntry().getIntent()
								.getStringExtra("type");
						if (type.equals("1")) {
							String account = screenUser.getAccount();
							if (account != null && !account.equals("")) {
								newHandTaskNum--;
							}
						} else if (type.equals("2")) {
							String invitationCode = screenUser
									.getInvitationCode();
							if (invitationCode != null
									&& !invitationCode.equals("")) {
								newHandTaskNum--;
							}
						}
					}
				}
			}

			lastTaskNum = allMainTasks.size();
			Intent intent = new Intent("om.lf.linghua.tasknumchange");
			intent.putExtra("num", lastTaskNum + newHandTaskNum);
			context.sendBroadcast(intent);

		}
		// Sorted after the lock is released; the same list object is returned to the caller.
		sortByNet(allMainTasks);
		return allMainTasks;
	}

	/**
	 * 是否需要过滤此任务
	 */
	public boolean isNeedFilter(MainTask mainTask) {
		// true means hide the task. A finished main task is always hidden.
		if (mainTask.isFinished()) {
			return true;
		}

		//获取系统当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		// Today's date comes from MMData here, while revolution and taskFinished use SaveTime.
		String strCurrentTime = sdf.format(new Date(MMData.getDataTime(context).getTime()));

		List<SideTask> sideTasks = mainTask.getSideTasks();
		int len = sideTasks.size();
		SideTask doSideTask = null;// 未完成的第一个子任务
		SideTask beforeDoSideTask = null;// 未完成的第一个子任务的前一个任务
		SideTask downSideTask = null;
		SideTask downSideTask_1 = null;// 类型为10的子任务的后一个任务
		// A single pass records the last download-type side task and the one after it, plus the
		// first unfinished side task and the one before it.
		for (int i = 0; i < len; i++) {
			SideTask tempTask = sideTasks.get(i);
			if (tempTask.getTaskTypeId().equals(ITaskApi.TYPE_DOWNLOAD)) {
				downSideTask = tempTask;
				if (i + 1 < len) {
					downSideTask_1 = sideTasks.get(i + 1);
				}
			}
			if (doSideTask == null && !tempTask.isFinished()) {
				doSideTask = tempTask;
				if (i - 1 >= 0) {
					beforeDoSideTask = sideTasks.get(i - 1);
				}
			}
		}

		// A download finished today hides the task, unless the next side task is an unfinished
		// sign-in or praise with day interval 0, which keeps it shown.
		if (downSideTask != null) {
			if (strCurrentTime.equals(downSideTask.getLastFinishTime())) {
				if (downSideTask_1 != null) {
					if (downSideTask_1.getTaskTypeId().equals(ITaskApi.TYPE_SIGNIN)) {
						if (downSideTask_1.getDayInterval() == 0
								&& !downSideTask_1.isFinished()) {
							return false;
						}
					} else if (downSideTask_1.getTaskTypeId().equals(ITaskApi.TYPE_PRAISE)) {
						if (downSideTask_1.getDayInterval() == 0
								&& !downSideTask_1.isFinished()) {
							return false;
						}
					}
				}
				return true;
			}
		}

		// For these types, the task stays hidden until dayInterval days have passed since the last
		// finish: its own, or its predecessor's if it has none. Dates parse to midnight, so with
		// interval 1, 23 hours after that midnight gives 82,800,000 ms < 86,400,000 and the task
		// is hidden, while 34 hours later it is shown.
		if (doSideTask.getTaskTypeId().equals(ITaskApi.TYPE_SIGNIN)
				|| doSideTask.getTaskTypeId().equals(ITaskApi.TYPE_SHARE)
				|| doSideTask.getTaskTypeId().equals(ITaskApi.TYPE_UNLOCK)
				|| doSideTask.getTaskTypeId().equals(ITaskApi.TYPE_WEB)
				|| doSideTask.getTaskTypeId().equals(ITaskApi.TYPE_PRAISE)) {
			if (beforeDoSideTask == null) {
				String strTime = doSideTask.getLastFinishTime();
				if (strTime == null || "".equals(strTime)) {
					return false;
				} else {
					try {
						Date lastFinishedTime = sdf.parse(strTime);
						long lastFinishedTimeLong = lastFinishedTime.getTime();
						long elapsedTime = MMData.getDataTime(context).getTime() - lastFinishedTimeLong;
						if (elapsedTime < doSideTask.getDayInterval() * 24 * 60 * 60
								* 1000) {
							return true;
						} else {
							return false;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else {
				String strTime = doSideTask.getLastFinishTime();
				if (strTime == null || "".equals(strTime)) {
					String beforeStrTime = beforeDoSideTask
							.getLastFinishTime();
					if (beforeStrTime == null || "".equals(beforeStrTime)) {
						return false;
					} else {
						try {
							Date lastFinishedTime = sdf.parse(beforeStrTime);
							long lastFinishedTimeLong = lastFinishedTime
									.getTime();
							long elapsedTime =
									MMData.getDataTime(context).getTime() - lastFinishedTimeLong;
							if (elapsedTime < doSideTask.getDayInterval() * 24
									* 60 * 60 * 1000) {
								return true;
							} else {
								return false;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						Date lastFinishedTime = sdf.parse(strTime);
						long lastFinishedTimeLong = lastFinishedTime.getTime();
						long elapsedTime =
								MMData.getDataTime(context).getTime() - lastFinishedTimeLong;
						if (elapsedTime < doSideTask.getDayInterval() * 24
								* 60 * 60 * 1000) {
							return true;
						} else {
							return false;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (MainTask.PLATFORM_THIRD_U.equals(mainTask.getPlatformName())) {
		}
		
		// Any other side-task type leaves the task shown.
		return false;
	}

	/**
	 * Shown-task count at the last broadcast; revolution compares against it to decide whether to
	 * broadcast again.
	 */
	int lastTaskNum = 0;

	public List<MainTask> getOtherMainTasks() {
		return otherMainTasks;
	}

	/**
	 * 筛选任务
	 */
	public List<MainTask> sift() {
		return revolution();
	}

	int tj_taskNum = 0;

	public MainTask getLastBanTask() {
		return lastBanTask;
	}

	public void setLastBanTask(MainTask lastBanTask) {
		this.lastBanTask = lastBanTask;
	}

	/**
	 * 根据优先级排序列表
	 */
	private List<TuisFactory> sortAdPlatformByPriority() {
		// Sorts in place and returns the same list, highest priority first: priorities 5 and 3
		// give 3 - 5 = -2, so 5 sorts ahead.
		Collections.sort(adFactories, new Comparator<TuisFactory>() {

			@Override
			public int compare(TuisFactory lhs, TuisFactory rhs) {
				return rhs.getPriority() - lhs.getPriority();
			}
		});
		return adFactories;
	}

	/**
	 * 监听初始化广告平台的结果
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == HANDLER_AD_INIT) {
			handleAdCount++;
			if (msg.arg1 == 200) {
				TuisFactory tuisFactory = (TuisFactory) msg.obj;
				// The factory is added before revolution so its tasks appear in the rebuilt list.
				adFactories.add(tuisFactory);
				// Tasks with TEMP_ID_LOCK move to otherMainTasks and are removed from the list
				// returned by getDataSource.
				if (tuisFactory instanceof HomeTaskTuis) {
					List<MainTask> homeList = tuisFactory.getDataSource();
					List<MainTask> tempList = new ArrayList<MainTask>();
					for (MainTask mainTask : homeList) {
						if (mainTask.getTempId() == MainTask.TEMP_ID_LOCK) {
							tempList.add(mainTask);
						}
					}
					otherMainTasks.addAll(tempList);
					homeList.removeAll(tempList);
				}
				revolution();
				// handleAdCount counts failures too, so if the first result was a failure, the
				// first success is reported through onPlatformTaskAdded.
				if (handleAdCount == 1) {
					adInitListener.onPlatformGetTask(tuisFactory,
							tuisFactory.getDataSource());
				} else if (handleAdCount > 1) {
					adInitListener.onPlatformTaskAdded(tuisFactory,
							tuisFactory.getDataSource());
				}
			} else {// 如果有初始化失败的情况
				adFailCount++;
			}
			// Once every started factory has answered, the run ends: onErr only if all of them
			// failed, otherwise onSuccess. The pending timeout is cancelled and all counters
			// reset.
			if (handleAdCount == adCount) {
				if (adFailCount == adCount) {
					adInitListener.onErr("初始化失败");
				} else {
					adInitListener.onSuccess();
				}
				handler.removeMessages(HANDLER_AD_OVERTIME);
				handleAdCount = 0;
				isIniting = false;
				adCount = 0;
				adFailCount = 0;
			}
		} else if (msg.what == HANDLER_AD_OVERTIME) {
			// Acts only if the run is still going. Queued results are discarded, and success is
			// reported if any task or a newcomer task exists. handleAdInit is turned off so late
			// callbacks are ignored.
			if (isIniting) {
				handler.removeMessages(HANDLER_AD_INIT);
				TaskControlManager controlManager = TaskControlManager.getInstance(context);
				if (getAllMainTasks().size() == 0
						&& controlManager.getNewHandTask() == null) {
					adInitListener.onErr("初始化失败");
				} else {
					adInitListener.onSuccess();
				}
				handleAdCount = 0;
				isIniting = false;
				adCount = 0;
				handleAdInit = false;
				adFailCount = 0;
			}
		}
		// Returning false lets the handler's own handleMessage also run, which does nothing for a
		// plain Handler.
		return false;
	}

	/**
	 * 根据网络状态对列表进行排序
	 */
	private void sortByNet(List<MainTask> list) {
		final int conType = NetWorkManager.getInstance(context).getConType();
		// When conType is anything other than 0 or 2, tasks with a sign-in or third-party sign-in
		// side task that canTodo allows come first. Otherwise tasks with an unfinished download or
		// third-party download side task come first. Ties return 0, and Collections.sort is
		// stable, so the priority order from revolution is kept within each group.
		if (conType != 0 && conType != 2) {// 可执行的20、130类型子任务排在前面
			Collections.sort(list, new Comparator<MainTask>() {
				@Override
				public int compare(MainTask lhs, MainTask rhs) {
					boolean lhsHasSign = false;
					boolean rhsHasSign = false;
					List<SideTask> rhsSideTask = rhs.getSideTasks();
					for (SideTask sideTask : rhsSideTask) {
						if (ITaskApi.TYPE_SIGNIN.equals(sideTask.getTaskTypeId())
								|| ITaskApi.TYPE_THIRD_SIGN.equals(sideTask.getTaskTypeId())) {
							if (sideTask.canTodo(context)) {
								rhsHasSign = true;
								break;
							}
						}
					}
					List<SideTask> lhsSideTask = lhs.getSideTasks();
					for (SideTask sideTask : lhsSideTask) {
						if (ITaskApi.TYPE_SIGNIN.equals(sideTask.getTaskTypeId())
								|| ITaskApi.TYPE_THIRD_SIGN.equals(sideTask.getTaskTypeId())) {
							if (sideTask.canTodo(context)) {
								lhsHasSign = true;
								break;
							}
						}
					}
					if (rhsHasSign && !lhsHasSign) {
						return 1;
					} else if (!rhsHasSign && lhsHasSign) {
						return -1;
					}
					return 0;
				}
			});
		} else {// 未完成的10、120类型子任务排在前面
			Collections.sort(list, new Comparator<MainTask>() {
				@Override
				public int compare(MainTask lhs, MainTask rhs) {
					boolean lhsIsDonw = false;
					boolean rhsIsDonw = false;
					List<SideTask> rhsSideTask = rhs.getSideTasks();
					for (SideTask sideTask : rhsSideTask) {
						if ((ITaskApi.TYPE_DOWNLOAD.equals(sideTask
								.getTaskTypeId()) || ITaskApi.TYPE_THIRD_DOWN
								.equals(sideTask.getTaskTypeId()))
								&& !sideTask.isFinished()) {
							rhsIsDonw = true;
							break;
						}
					}
					List<SideTask> lhsSideTask = lhs.getSideTasks();
					for (SideTask sideTask : lhsSideTask) {
						if ((ITaskApi.TYPE_DOWNLOAD.equals(sideTask
								.getTaskTypeId()) || ITaskApi.TYPE_THIRD_DOWN
								.equals(sideTask.getTaskTypeId()))
								&& !sideTask.isFinished()) {
							lhsIsDonw = true;
							break;
						}
					}
					if (rhsIsDonw && !lhsIsDonw) {
						return 1;
					} else if (!rhsIsDonw && lhsIsDonw) {
						return -1;
					}
					return 0;
				}
			});
		}
	}

	/**
	 * Only delegates to HomeTaskManager.
	 */
	public void refreshLimitTask(ScreenUser user, List<MainTask> ids,
			DataResponse<List<MainTask>> dataResponse) {
		HomeTaskManager.getInstance(context).refreshLimitTask(user, ids,
				dataResponse);
	}

	public int getTodayFinishedTaskCount() {
		return todayFinishedTaskCount;
	}

	/**
	 * Null until revolution has run once.
	 */
	public List<MainTask> getTodayFinishedTask() {
		return mTodayFinishedTaskList;
	}

	/**
	 * Reacts to the two actions registered in the constructor; it is created once, together with
	 * the singleton.
	 */
	class InnerReceiver extends BroadcastReceiver {
		boolean isWifi = false;
		private SaveTime saveTime;
		private SimpleDateFormat format;

		public InnerReceiver() {
			// Records the Wi-Fi state at registration so the first connectivity broadcast can tell
			// whether it actually changed.
			isWifi = NetWorkManager.getInstance(context).getWifiStatue() != 0;
			saveTime = SaveTime.getInstance(context);
			format = new SimpleDateFormat("HH:mm");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {// 网络变化
				// Re-sorts only when the Wi-Fi state flips, then toggles the stored flag.
				// sortByNet reads conType itself, not this flag.
				boolean switchOrder = isWifi != (NetWorkManager.getInstance(
						context).getWifiStatue() != 0);
				if (switchOrder) {
					synchronized (allMainTasks) {
						sortByNet(allMainTasks);
					}
					isWifi = !isWifi;
				}
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {
				// Time ticks arrive every minute. Only the tick formatted as "00:05" from SaveTime
				// triggers a rebuild, so filtering by day is redone once after midnight.
				String nowTime = format.format(new Date(saveTime
						.currentTimeMillis()));
				if ("00:05".equals(nowTime)) {
					// getInstance returns this same singleton, so the rebuild uses the outer
					// instance's state.
					TaskPlatformManager.getInstance(context).revolution();
				}
			}
		}
	}
}
