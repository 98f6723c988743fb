/*
 * Runs a download task for the app's own software. doTask either starts a direct APK download
 * through ApkDownLoadTool or, when the entry's "platform" extra names an installed app market,
 * opens that market's details page for the target package. Both paths bind the SideTask and
 * listener into one process-wide DownloadReceiver, keyed by the entry's hashCode. That receiver
 * turns later "do.task.*" broadcasts into listener callbacks, status changes, analytics events and
 * an activation request through IncomeManager. SharedPreferences "spf_task_progress" and
 * "self_install_app" carry state between broadcasts and across restarts, and subclasses supply
 * doNext for the step after launch or install.
 */
package com.lf.mm.control.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.MultiFunDownload;
import com.lf.mm.control.ad.tool.ApkDownLoadTool;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.bean.TaskEntry;
import com.lf.mm.control.task.tool.HomeTaskTuis;
import com.lf.mm.control.task.tool.RecordOmissionsHelp;
import com.lf.mm.control.task.tool.TuisFactory;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.ThirdAdRecord;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载任务
 */
public abstract class TaskHomeDownload extends ITaskApi {

	/**
	 * Sends the activation request (requestTasksJh), both from the constructor's replay of
	 * omission records and from the receiver.
	 */
	private IncomeManager incomeManager;

	/**
	 * Static, so every instance shares one receiver; the constructor's null check means only the
	 * first construction creates and registers it.
	 */
	private static DownloadReceiver downloadReceiver;

	/**
	 * Handed to the receiver together with the task by setData, so it must be set before doTask to
	 * get any callbacks.
	 */
	private ITaskListener taskListener;

	/**
	 * Bound to the main looper; the receiver posts listener callbacks and toasts through it so
	 * they run on the main thread.
	 */
	private Handler handler;

	public TaskHomeDownload(Context context) {
		super(context);
		incomeManager = IncomeManager.getInstance(context);
		handler = new Handler(Looper.getMainLooper());
		// Registration and the omission replay run once per process; later instances skip both.
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("do.task.install");
			filter.addAction("do.task.refresh");
			filter.addAction("do.task.over");
			filter.addAction("do.task.start");
			filter.addAction("do.task.startactivity");
			filter.addAction("do.task.package.add");
			// Registered on the application context so it outlives the constructing context;
			// senders must hold the permission named by this package plus
			// PERMISSION_TASK_BROADCAST.
			context.getApplicationContext().registerReceiver(downloadReceiver, filter, context.getPackageName() + PERMISSION_TASK_BROADCAST, null);

			// Records are added on "do.task.start" for titles not yet in "self_install_app" and
			// removed on activation. Each leftover record gets the same activation events and
			// request here, then is removed.
			List<SideTask> temp = RecordOmissionsHelp.getOmissionsRecord(context);
			if (temp != null) {
				for (int i = 0; i < temp.size(); i++) {
					SideTask tempSide = temp.get(i);
					MobclickAgent.onEvent(context, context.getString(R.string(context, "activite_self_software")), tempSide.getTitle());
					// 自家激活总数
					MobclickAgent.onEvent(context, context.getString(R.string(context, "jh")), tempSide.getMainId());
					MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), "自家");
					MobclickAgent.onEvent(context, context.getString(R.string(context, "jh_name")), tempSide.getTitle());
					MobclickAgent.onEvent(context, context.getString(R.string(context, "home_jh")), tempSide.getTitle());
					// The request's result is ignored, and an exception is only printed, so one
					// failing task neither stops the loop nor keeps its record.
					try {
						incomeManager.requestTasksJh(tempSide, new DataResponse<Boolean>() {
							@Override
							public void onSuccess(Boolean t) {
							}
							@Override
							public void onErr(int status, String err) {
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					RecordOmissionsHelp.removeOmissionsRecord(context, tempSide);
				}
			}
		}
	}

	@Override
	public void doTask(Context curContext) {
		// Nothing happens without a sideTask, or when the main task's push factory is not a
		// HomeTaskTuis.
		if (sideTask != null) {
			TuisFactory tuisFactory = sideTask.getMainTask().getPushFactory();
			if (tuisFactory instanceof HomeTaskTuis) {
				String platforms = sideTask.getEntry().getIntent().getStringExtra("platform");
				// With no platform list, the APK is downloaded directly and the task is bound so
				// the receiver can match its broadcasts.
				if (platforms == null || platforms.equals("")) {
					toDo(context, sideTask.getEntry());
					downloadReceiver.setData(sideTask, taskListener);
					return;
				}
				String[] tarMarkets = null;
				if (platforms != null) {
					// "platform" is a '|' separated list of keys into TaskPraise.MARKET_MAP; e.g.
					// "a|b" splits into "a" and "b". Empty pieces and keys with no mapped package
					// are skipped.
					tarMarkets = platforms.trim().split("\\|");
				}
				// Becomes true at the first listed market whose package is installed;
				// downloadByPlatform walks the list in the same order and opens that same market.
				boolean haveMarket = false;
				if (tarMarkets != null && tarMarkets.length > 0) {
					for (String tarMarket : tarMarkets) {
						if (tarMarket != null && !"".equals(tarMarket)) {
							String pkg = TaskPraise.MARKET_MAP.get(tarMarket);
							if (pkg != null) {
								if (ApkUtil.isInstall(context, pkg)) {
									haveMarket = true;
									break;
								}
							}
						}
					}
				}
				if (haveMarket) {
					downloadByPlatform();
				} else {
					toDo(context, sideTask.getEntry());
					downloadReceiver.setData(sideTask, taskListener);
				}
			}
		}
	}

	/**
	 * If no listed market is installed it returns without binding, downloading or opening
	 * anything.
	 */
	public void downloadByPlatform() {
		String tarApp = sideTask.getAppPackage();
		String platforms = sideTask.getEntry().getIntent().getStringExtra("platform");
		String[] tarMarkets = null;
		if (platforms != null) {
			tarMarkets = platforms.trim().split("\\|");
		}
		if (tarMarkets != null && tarMarkets.length != 0) {
			for (String tarMarket : tarMarkets) {
				if (tarMarket != null && !"".equals(tarMarket)) {
					String pkg = TaskPraise.MARKET_MAP.get(tarMarket);
					if (pkg != null) {
						// 跳转之前先放到本地。
						if (ApkUtil.isInstall(context, pkg)) {
							SharedPreferences taskProgress = context.getSharedPreferences("spf_task_progress", Context.MODE_PRIVATE);
							// Flag 1 under mainId is what the "do.task.package.add" branch
							// requires before crediting a market install; commit writes it
							// synchronously before the market opens.
							taskProgress.edit().putInt(sideTask.getMainId(), 1).commit();
							downloadReceiver.setData(sideTask, taskListener);
							Uri uri = Uri.parse("market://details?id=" + tarApp);
							Intent intent = new Intent();
							intent.setData(uri);
							intent.setPackage(pkg);
							// FLAG_ACTIVITY_NEW_TASK is required because the context may not be an
							// Activity.
							context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * 开始下载任务的apk
	 */
	private void toDo(Context context, TaskEntry taskEntry) {
		// The entry's hashCode is passed as the download id; setData keys bindData with the same
		// value, and the receiver looks up each broadcast's "id" extra against it.
		MultiFunDownload funDownload = ApkDownLoadTool.loadApk(context, taskEntry.getSrcUrl(), taskEntry.getIntent().getPackage(), taskEntry.hashCode());
		funDownload.start();
	}

	/**
	 * The lifecycle hooks hold no work; the task keeps no state to save or restore.
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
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
	 * Called by the receiver on "do.task.startactivity", and on a package install for a platform
	 * task whose progress flag is 1; it runs on the instance that created the receiver.
	 */
	public abstract void doNext(SideTask sideTask, ITaskListener taskListener, Context context);

	/**
	 * A non-static inner class, so it uses the handler, incomeManager and doNext of the instance
	 * that created it.
	 */
	class DownloadReceiver extends BroadcastReceiver {

		/**
		 * Keyed by TaskEntry hashCode. Entries are removed only on "do.task.startactivity", so
		 * bindings from other paths stay until the process ends.
		 */
		public Map<Integer, DataHolder> bindData = new ConcurrentHashMap<Integer, DataHolder>();

		public void setData(SideTask sideTask, ITaskListener taskListener) {
			// Binding the same entry again replaces the old holder, so only the latest listener
			// gets callbacks.
			bindData.put(sideTask.getEntry().hashCode(), new DataHolder(taskListener, sideTask));
		}

		@Override
		public void onReceive(final Context context, Intent intent) {
			String tag = intent.getStringExtra("tag");
			String action = intent.getAction();
			// A tag equal to this app's package marks a task event; any other tag is read as the
			// package name of a newly added app.
			if (tag.equals(context.getPackageName())) {
				if ("do.task.refresh".equals(action)) {
					// A missing id reads as 0 and is ignored unless some bound entry hashes to 0.
					int id = intent.getIntExtra("id", 0);
					final int progress = intent.getIntExtra("progress", 0);
					final DataHolder dataHolder = bindData.get(id);
					if (dataHolder != null) {
						// Progress is stored on the task at once on the receiver's thread; only
						// the listener call is posted to the main looper.
						dataHolder.sideTask.setTaskProgress(progress);
						handler.post(new Runnable() {
							@Override
							public void run() {
								dataHolder.listener.onProgress(dataHolder.sideTask, progress);
							}
						});
					}
				} else if ("do.task.over".equals(action)) {
					int id = intent.getIntExtra("id", 0);
					final boolean isOk = intent.getBooleanExtra("isOk", false);
					final DataHolder dataHolder = bindData.get(id);
					if (dataHolder != null) {
						if (isOk) {
							String file = ApkUrlDownload.getApkFile(context, dataHolder.sideTask.getDownloadUrl());
							// Only an existing file that ApkUtil.isComplete rejects counts as a
							// parse failure; a missing file is reported as success.
							if (new File(file).exists() && !ApkUtil.isComplete(context, file)) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "下载的apk不能正确解析", Toast.LENGTH_LONG).show();
									}
								});
								MobclickAgent.onEvent(context, context.getString(R.string(context, "home_apk_parsing")), "fail");
								// The failure detail joins the OS release, the "market" meta-data
								// channel and the device model into one event value.
								String detail = "";
								detail += "系统版本：" + Build.VERSION.RELEASE + "，";
								detail += "渠道：" + SoftwareData.getMetaData("market", context) + "，";
								detail += "机型：" + Build.MODEL;
								MobclickAgent.onEvent(context, context.getString(R.string(context, "home_apk_parsing_fail_detail")), detail);
							} else {
								MobclickAgent.onEvent(context, context.getString(R.string(context, "home_apk_parsing")), "success");
							}
							
							// 下载完成
							String pkg = dataHolder.sideTask.getAppPackage();
							// Download-over events are sent only when the target package is not
							// already installed.
							if (!ApkUtil.isInstall(context, pkg)) {
								MobclickAgent.onEvent(context, context.getString(R.string(context, "download_over")), dataHolder.sideTask.getMainId());
								MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_over")), "自家");
							}
						}
						// The listener may be null here, but the status change still happens.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (isOk) {
									if (dataHolder.listener != null) {
										dataHolder.listener.onFinished(dataHolder.sideTask);
									}
									dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
								} else {
									if (dataHolder.listener != null) {
										dataHolder.listener.onFail(dataHolder.sideTask, "下载失败");
									}
									// On failure, the status goes back to STATUS_DOWNLOAD_READY so
									// the task can be started again.
									dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_READY);
								}
							}
						});
					}
				} else if ("do.task.startactivity".equals(action)) {
					int id = intent.getIntExtra("id", 0);
					final DataHolder dataHolder = bindData.get(id);
					if (dataHolder != null) {
						doNext(dataHolder.sideTask, dataHolder.listener, context);
						// Only TYPE_DOWNLOAD tasks get the progress flag here.
						if (dataHolder.sideTask.getTaskTypeId().equals(TYPE_DOWNLOAD)) {
							SharedPreferences taskProgress = context.getSharedPreferences("spf_task_progress", Context.MODE_PRIVATE);
							taskProgress.edit().putInt(dataHolder.sideTask.getMainId(), 1).commit();
						}
						String appName = dataHolder.sideTask.getTitle();
						SharedPreferences sp = context.getSharedPreferences("self_install_app", Context.MODE_PRIVATE);
						// "self_install_app" is keyed by title, so activation events and the
						// request go out once per title; later broadcasts for that title skip
						// them.
						if (!sp.contains(appName)) {
							sp.edit().putString(appName, "installed").commit();
							RecordOmissionsHelp.removeOmissionsRecord(context, dataHolder.sideTask);
							MobclickAgent.onEvent(context, context.getString(R.string(context, "activite_self_software")), appName);
							// 自家激活总数
							MobclickAgent.onEvent(context, context.getString(R.string(context, "jh")), dataHolder.sideTask.getMainId());
							MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), "自家");
							MobclickAgent.onEvent(context, context.getString(R.string(context, "jh_name")), dataHolder.sideTask.getTitle());
							MobclickAgent.onEvent(context, context.getString(R.string(context, "home_jh")), dataHolder.sideTask.getTitle());
							try {
								incomeManager.requestTasksJh(dataHolder.sideTask, new DataResponse<Boolean>() {
									@Override
									public void onSuccess(Boolean t) {
									}
									@Override
									public void onErr(int status, String err) {
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The binding is removed even when no holder was found, so later broadcasts
					// with this id are ignored.
					bindData.remove(id);
				} else if ("do.task.start".equals(action)) {
					int id = intent.getIntExtra("id", 0);
					final DataHolder dataHolder = bindData.get(id);
					if (dataHolder != null) {
						dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOADING);
						String pkg = dataHolder.sideTask.getAppPackage();
						if (!ApkUtil.isInstall(context, pkg)) {
							MobclickAgent.onEvent(context, context.getString(R.string(context, "download_start")), dataHolder.sideTask.getMainId());
							MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_start")), "自家");
						}
						String appName = dataHolder.sideTask.getTitle();
						SharedPreferences sp = context.getSharedPreferences("self_install_app", Context.MODE_PRIVATE);
						// A title not yet activated is recorded as an omission, which the next
						// constructor replays if activation never happens.
						if (!sp.contains(appName)) {
							RecordOmissionsHelp.addOmissionsRecord(context, dataHolder.sideTask);
						}
					}
				} else if ("do.task.install".equals(action)) {
					int id = intent.getIntExtra("id", 0);
					final DataHolder dataHolder = bindData.get(id);
					if (dataHolder != null) {
						// After installation the package is recorded with ThirdAdRecord and the
						// downloaded APK is deleted.
						ThirdAdRecord.addRecord(context, dataHolder.sideTask.getAppPackage());
						String file = ApkUrlDownload.getApkFile(context, dataHolder.sideTask.getDownloadUrl());
						new File(file).delete();
					}
				}
			} else {
				if ("do.task.package.add".equals(action)) {
					// 找安装的包所绑定的任务(接收器属于第一个实例, 它自己的任务可能是别的)
					SideTask sideTask = null;
					for (DataHolder bound : bindData.values()) {
						if (tag.equals(bound.sideTask.getAppPackage())) {
							sideTask = bound.sideTask;
							break;
						}
					}
					// Only tasks whose jump contains "platform" and whose stored flag is 1 are
					// credited; a missing flag reads as -1 and is skipped.
					if (sideTask != null && sideTask.getJump() != null && sideTask.getJump().contains("platform")) {
						SharedPreferences taskProgress = context.getSharedPreferences("spf_task_progress", Context.MODE_PRIVATE);
						int taskStatue = taskProgress.getInt(sideTask.getMainId(), -1);
						if (taskStatue == 1) {
							// The holder is looked up again by the entry's hashCode to get its
							// listener for doNext.
							DataHolder dataHolder = bindData.get(sideTask.getEntry().hashCode());
							if (dataHolder != null) {
								doNext(sideTask, dataHolder.listener, context);
								String appName = dataHolder.sideTask.getTitle();
								SharedPreferences sp = context.getSharedPreferences("self_install_app", Context.MODE_PRIVATE);
								if (!sp.contains(appName)) {
									sp.edit().putString(appName, "installed").commit();
									RecordOmissionsHelp.removeOmissionsRecord(context, dataHolder.sideTask);
									MobclickAgent.onEvent(context, context.getString(R.string(context, "activite_self_software")), appName);
									// 自家激活总数
									MobclickAgent.onEvent(context, context.getString(R.string(context, "jh")), dataHolder.sideTask.getMainId() + "_sc");
									MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), "自家");
									MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), "自家_市场");
									MobclickAgent.onEvent(context, context.getString(R.string(context, "jh_name")), dataHolder.sideTask.getTitle());
									MobclickAgent.onEvent(context, context.getString(R.string(context, "home_jh")), dataHolder.sideTask.getTitle() + "_sc");
									try {
										incomeManager.requestTasksJh(dataHolder.sideTask, new DataResponse<Boolean>() {
											@Override
											public void onSuccess(Boolean t) {
											}
											@Override
											public void onErr(int status, String err) {
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Pairs a task with a long doTaskTime.
	 */
	class TaskCacheHolder {
		SideTask sideTask;
		long doTaskTime;
	}
}
