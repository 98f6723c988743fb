/*
 * Connects an AppConnect points wall to the app's income records. The constructor runs only when
 * WapsTaskTuis reports the wall as installed. Its first run sets up the SDK and caches a starting
 * point total in the static initPoint. Each run where they are missing also registers a
 * package-added receiver and starts a scanning thread. doTask opens the wall once that starting
 * total is known. Installs caught by the receiver are queued, and the scanner takes them, waits,
 * and reads the points. Any gain over the starting total is spent back on the wall and reported to
 * IncomeManager. Closing the wall tears down the receiver and scanner and starts one delayed
 * recovery read.
 */
package com.lf.mm.control.task;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lf.controler.tools.ApkUtil;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.HomeTaskTuis;
import com.lf.mm.control.task.tool.WapsTaskTuis;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.IPromise;
import com.lfwx.tools.AppConnect;
import com.lfwx.tools.AppListener;
import com.lfwx.tools.UpdatePointsListener;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskWapsWall extends ITaskApi {

	private Handler handler;
	/**
	 * Static, so across all instances only the first qualifying constructor sets up the SDK and
	 * asks for the starting total.
	 */
	private static boolean install;
	private ITaskListener taskListener;
	/**
	 * Static and shared by every instance and thread; while non-null, the scanning and polling
	 * loops act on new installs, and closing the wall sets it back to null.
	 */
	private static InnerPkgReceiver pkgReceiver;

	/**
	 * -1 means the starting total has not been read yet; each award is the current total minus
	 * this value, e.g. 650 - 500 = 150.
	 */
	private static int initPoint = -1;
	/**
	 * Static, so one scanning thread runs at a time until the wall is closed.
	 */
	private static Thread saomiaoThread;

	public TaskWapsWall(final Context context) {
		super(context);
		// Bound to the main looper, so listener callbacks posted here run on the UI thread.
		this.handler = new Handler(Looper.getMainLooper());
		if (isInstall(context)) {
			if (!install) {
				AppConnect.getInstance("YOUR_WAPS_APP_ID",
						"waps", context);
				// The result is ignored here; if the read fails, initPoint stays -1 and doTask
				// reads it again.
				beforeDoTaskInserter(new IPromise<Boolean>() {

					@Override
					public void onSuccess(Boolean t) {

					}

					@Override
					public void onErr(int code, String msg) {

					}
				});
				install = true;
			}

			if (pkgReceiver == null) {
				IntentFilter pkgFilter = new IntentFilter();
				pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				pkgFilter.addDataScheme("package");
				pkgReceiver = new InnerPkgReceiver();
				// Registered on the application context, which is the same context used to
				// unregister it in onOffersClose.
				context.getApplicationContext().registerReceiver(pkgReceiver,
						pkgFilter);
			}
			if (saomiaoThread == null) {
				saomiaoThread = new InnerSaoMiaoApk(context);
				saomiaoThread.start();
			}
			// Each construction installs a new close listener on the shared SDK instance.
			AppConnect.getInstance(context).setOffersCloseListener(
					new AppListener() {

						@Override
						public void onOffersClose() {
							super.onOffersClose();
							// 处理积分墙回来后的收益
							if (pkgReceiver != null) {
								// Nulling the static receiver makes the scanning and polling loops
								// skip their work.
								context.getApplicationContext()
										.unregisterReceiver(pkgReceiver);
								pkgReceiver = null;
								Thread theThread = new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(8 * 1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										// The key is this prefix plus the current time rather than
										// a real package, so addIncome finds no installed match
										// and uses the label "补收益" for the record.
										AppConnect
												.getInstance(context)
												.getPoints(
														new InnerPointReceiver(
																context,
																"com.linghua.waps.sign_"
																		+ System.currentTimeMillis(),
																"补收益"));

									}
								});
								theThread.start();
							}
							// The interrupt ends the scanning loop: the catch sets the flag again,
							// and the loop test then sees it.
							if (saomiaoThread != null) {
								saomiaoThread.interrupt();
								saomiaoThread = null;
							}
						}
					});
		}
	}

	/**
	 * Completes at once when initPoint is cached; otherwise it reads the wall total, stores it as
	 * the starting total, and then completes.
	 */
	private void beforeDoTaskInserter(final IPromise<Boolean> promise) {
		if (initPoint == -1) {
			AppConnect.getInstance(context).getPoints(
					new UpdatePointsListener() {

						@Override
						public void getUpdatePointsFailed(String arg0) {
							promise.onErr(0, arg0);
						}

						@Override
						public void getUpdatePoints(String arg0, int pointTotal) {
							initPoint = pointTotal;
							promise.onSuccess(true);
						}
					});
		} else {
			promise.onSuccess(true);
		}
	}

	/**
	 * Any null along the task, entry, intent chain throws, and the catch turns that into false.
	 */
	public static boolean isWapsWall(SideTask task) {
		boolean result = false;
		try {
			String platform = task.getEntry().getIntent().getStringExtra("platform");
			if ("waps".equals(platform) == true) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void doTask(final Context curContext) {
		Log.i("ccc", "waps  doTask  !!!!!");
		// The wall opens only after the starting total is known; if the read fails, nothing is
		// shown.
		beforeDoTaskInserter(new IPromise<Boolean>() {

			@Override
			public void onSuccess(Boolean t) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						MobclickAgent.onEvent(
								context,
								context.getString(R.string(context,
										"open_integral_wall")),
								"万墙");
						AppConnect.getInstance(context).showOffers(context);
					}
				});
			}

			@Override
			public void onErr(int code, String msg) {
			}

		});

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
	}

	/**
	 * A second attempt made after InnerPointReceiver saw no gain; it credits only a positive
	 * difference and never tries again.
	 */
	class InnerPointTryTwo implements UpdatePointsListener {
		private Context context;
		private String pkg;
		private String appName;

		public InnerPointTryTwo(Context context, String pkg, String appName) {
			this.context = context;
			this.pkg = pkg;
			this.appName = appName;
		}

		@Override
		public void getUpdatePoints(String arg0, int pointTotal) {
			if (pointTotal - initPoint > 0) {
				addIncome(pkg, pointTotal - initPoint, appName);
			}

		}

		@Override
		public void getUpdatePointsFailed(String arg0) {
			if (taskListener != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							taskListener.onFail(sideTask, "增加收益失败");
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle arg0) {

	}

	@Override
	public void onRestoreInstanceState(Bundle arg0) {

	}

	@Override
	public void setTaskListener(ITaskListener listener) {
		this.taskListener = listener;
	}

	public static boolean isInstall(Context context) {
		WapsTaskTuis tuis = new WapsTaskTuis(context);
		return tuis.isInstall();
	}

	/**
	 * installSet lets the polling task skip apps that were installed or already seen; installList
	 * is the queue the scanner takes from.
	 */
	class InnerPkgReceiver extends BroadcastReceiver {
		private Set<String> installSet = new HashSet<String>();
		private List<String> installList = new ArrayList<String>();

		@Override
		public void onReceive(Context context, Intent intent) {
			String dataStr = intent.getDataString();
			try {
				// Package data strings have the form "package:name", so index 1 is the package
				// name; a string with no colon throws here and is caught below.
				String[] temp = dataStr.split(":");
				installSet.add(temp[1]);
				installList.add(temp[1]);
				// Launches the new app; if no launch intent is found, the exception is caught and
				// printed.
				context.startActivity(ApkUtil.getLaunchIntent(context, temp[1])
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Every 20 seconds while the receiver exists, it reads the foreground packages and asks for
	 * points unless one of them is this app or was seen before.
	 */
	class InnerPollingSignTask extends Thread {
		private ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		@Override
		public void run() {
			super.run();
			while (true && !isInterrupted()) {
				try {
					Thread.sleep(20 * 1000);
				} catch (InterruptedException e) {
					interrupt();
					e.printStackTrace();
				}
				if (pkgReceiver != null) {
					String[] curPkgs = getTopAppPkg();
					boolean canDo = true;
					for (String curPkg : curPkgs) {
						if (context.getPackageName().equals(curPkg)) {
							canDo = false;
							break;
						}
						if (pkgReceiver.installSet.contains(curPkg)) {
							canDo = false;
							break;
						}
					}
					// Every package seen is added to the set, so each foreground package can
					// trigger at most one points read.
					for (String curPkg : curPkgs) {
						pkgReceiver.installSet.add(curPkg);
					}
					// An empty package array leaves canDo true but triggers no read.
					if (canDo == true && curPkgs.length >= 1) {
						AppConnect.getInstance(context).getPoints(
								new InnerPointReceiver(context,
										"com.linghua.waps.sign_"
												+ System.currentTimeMillis(),
										"签到任务"));
					}
				}
			}
		}

		/**
		 * On Lollipop and later it returns the package list of the first running process; on older
		 * versions it returns the top activity of the most recent task. It returns an empty array
		 * when neither is available.
		 */
		private String[] getTopAppPkg() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
				if (processList != null && processList.size() > 0) {
					ActivityManager.RunningAppProcessInfo topApp = processList.get(0);
					return topApp.pkgList;
				}
			} else {
				List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
				if (tasksInfo.size() > 0) {
					return new String[] { tasksInfo.get(0).topActivity.getPackageName() };
				} else {
					return new String[] {};
				}
			}
			return new String[]{};
		}
	}

	/**
	 * 扫描安装的延时任务,安装了就转一些收益给你
	 */
	class InnerSaoMiaoApk extends Thread {
		Context context;

		public InnerSaoMiaoApk(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Checks the install queue about once a second.
			while (!interrupted()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					interrupt();
					e.printStackTrace();
				}
				if (pkgReceiver != null
						&& pkgReceiver.installList.size() > 0) {// 表示有应用安装了,就要按照顺序处理了
					// Takes the entry added last.
					final String pkgName = pkgReceiver.installList
							.remove(pkgReceiver.installList.size() - 1);
					Thread pkgTask = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(20 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// appName is null here, so addIncome names the record after the
							// installed app's label and sends the install events.
							AppConnect.getInstance(context).getPoints(
									new InnerPointReceiver(context, pkgName,
											null));
						}
					});
					// run() is called directly, so the 20-second wait and the read happen on the
					// scanner thread, one package at a time.
					pkgTask.run();
				}
			}
		}
	}

	class InnerPointReceiver implements UpdatePointsListener {
		private Context context;
		private String pkg;
		private String appName;

		public InnerPointReceiver(Context context, String pkg, String appName) {
			this.context = context;
			this.pkg = pkg;
			this.appName = appName;
		}

		@Override
		public void getUpdatePoints(String arg0, int pointTotal) {
			// Needs the baseline read; it also counts after the wall closed and dropped its
			// receiver, as the delayed recovery query does.
			if (initPoint != -1) {
				// Example: a starting total of 500 and a current total of 500 give 0, which
				// schedules the retry below.
				int awardPoint = pointTotal - initPoint;
				if (awardPoint <= 0) {
					// After a 30-second delay, a second read is made through InnerPointTryTwo.
					Thread afterTask = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(30 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							AppConnect.getInstance(context).getPoints(
									new InnerPointTryTwo(context, pkg, appName));
						}
					});
					afterTask.start();
				} else {// 大于0才有积分
					addIncome(pkg, awardPoint, appName);
				}
			}
		}

		@Override
		public void getUpdatePointsFailed(String str) {
			// 提示错误
			if (taskListener != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							taskListener.onFail(sideTask, "增加收益失败");
						} catch (Exception e) {
						}
					}
				});
			}
		}

	}

	/**
	 * 增加收益
	 * 
	 * @param pkg
	 * @param awardPoint
	 */
	private void addIncome(final String pkg, final int awardPoint,
			final String appName) {
		// Spending the award brings the wall total back to initPoint (650 - 150 = 500), so later
		// differences count only new points. The record is written only after the spend succeeds.
		AppConnect.getInstance(context).spendPoints(awardPoint,
				new UpdatePointsListener() {

					@Override
					public void getUpdatePointsFailed(String arg0) {
						if (taskListener != null) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										taskListener.onFail(sideTask, "增加收益失败");
									} catch (Exception e) {
									}
								}
							});
						}
					}

					@Override
					public void getUpdatePoints(String arg0, int pointTotal) {
						// Points are reported in hundredths: 150 / 100 is 1.5, which formats as
						// "1.5".
						DecimalFormat format = new DecimalFormat("###.##");
						String ver = "1.0";
						String name = " ";
						List<PackageInfo> packages = context
								.getPackageManager().getInstalledPackages(0);
						// If the installed-package list is empty or null, this whole branch is
						// skipped, so nothing is reported.
						if (packages != null && packages.size() != 0) {
							for (int i = 0, size = packages.size(); i < size; i++) {
								PackageInfo packageInfo = packages.get(i);
								// Only non-system packages are matched; without a match, ver stays
								// "1.0" and name stays " ".
								if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
									if (packageInfo.packageName.equals(pkg)) {
										ver = packageInfo.versionName;
										name = packageInfo.applicationInfo
												.loadLabel(
														context.getPackageManager())
												.toString();
										break;
									}
								}
							}
							// A given appName (sign-in or recovery) replaces the label; installs
							// instead send three analytics events carrying the label, package and
							// platform.
							if (appName != null) {
								name = appName;
							} else {
								MobclickAgent.onEvent(
										context,
										context.getString(R.string(context,
												"jh_name")), name);
								MobclickAgent.onEvent(
										context,
										context.getString(R.string(context, "jh")),
										pkg);
								MobclickAgent.onEvent(
										context,
										context.getString(R.string(context,
												"platform_jh")), "万墙");
							}
							// When no side task was set, it builds a home main task with id "1"
							// that holds a one-item side task list; later awards reuse and
							// overwrite that side task.
							if (sideTask == null) {
								MainTask mainTask = new MainTask();
								mainTask.setHomeTask(true);
								mainTask.setId("1");
								mainTask.setPackageName(pkg);
								mainTask.setPlatformName(MainTask.PLATFORM_HOME);
								mainTask.setPushFactory(new HomeTaskTuis(context));
								mainTask.setTempId(MainTask.TEMP_ID_AD);

								sideTask = new SideTask();
								sideTask.setId("1");
								sideTask.setHomeTask(true);
								sideTask.setMainTask(mainTask);
								List<SideTask> list = new ArrayList<SideTask>();
								list.add(sideTask);
								mainTask.setSideTasks(list);
							}
							sideTask.setVer(ver);
							sideTask.setTitle(name);
							sideTask.setAppPackage(pkg);
							// The outcome is passed to the listener on the main thread, as
							// onFinished or onFail.
							IncomeManager.getInstance(context)
									.requestCompletedWallTasks(sideTask,
											format.format(awardPoint / 100D), false, "waps",
											new DataResponse<Boolean>() {
												@Override
												public void onSuccess(Boolean arg0) {
													if (taskListener != null) {
														handler.post(new Runnable() {
															@Override
															public void run() {
																try {
																	taskListener.onFinished(sideTask);
																} catch (Exception e) {
																}
															}
														});
													}
												}
												@Override
												public void onErr(int arg0,String err) {
													if (taskListener != null) {
														handler.post(new Runnable() {
															@Override
															public void run() {
																try {
																	taskListener.onFail(sideTask, "增加收益失败");
																} catch (Exception e) {
																}
															}
														});
													}
												}
											});
						}
					}
				});
	}

}
