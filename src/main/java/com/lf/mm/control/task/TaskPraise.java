/*
 * Sends the user to an installed app market's details page for a target app and grants income only
 * if they stay there long enough. doTask reads the "package" and "platform" extras and opens the
 * first listed market that is installed. On API 15 and up it records the task and start time in
 * the static taskCacheHolder, and onResume judges them. On older releases a CheckThread polls the
 * foreground once a second instead. Both paths wait checkTime (20 s), then ask IncomeManager to
 * complete the task and post onFinished or onFail to the listener on the main looper.
 */
package com.lf.mm.control.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.SaveTime;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.DataResponse;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskPraise extends ITaskApi{

	/** 应用宝 **/
	public static final String TARGET_MARKET_QQ = "qq";
	/** 豌豆荚 **/
	public static final String TARGET_MARKET_WDJ = "wdj";
	/** 360手机助手 **/
	public static final String TARGET_MARKET_360 = "360";
	/** 百度手机助手 **/
	public static final String TARGET_MARKET_BAIDU = "baidu";
	/** 安智市场 **/
	public static final String TARGET_MARKET_GOAPK = "goapk";
	/** 安卓市场 **/
	public static final String TARGET_MARKET_HIAPK = "hiapk";
	/** 91手机助手 **/
	public static final String TARGET_MARKET_91 = "91";
	/** VIVO手机**/
	public static final String TARGET_MARKET_VIVO = "vivo";
	/** OPPO手机**/
	public static final String TARGET_MARKET_OPPO = "oppo";
	/** 小米手机**/
	public static final String TARGET_MARKET_XIAOMI = "mi";
	
	/** 渠道代号：包**/
	public static final Map<String, String> MARKET_MAP = new HashMap<String, String>();
	static{
		// Keys are the TARGET_MARKET_* codes found in the "platform" extra. Values are the market
		// packages that doTask and isNeed test for installation and that the details intent is
		// bound to. A code absent here, such as an unknown spelling, is skipped.
		MARKET_MAP.put(TARGET_MARKET_WDJ, "com.wandoujia.phoenix2");
		MARKET_MAP.put(TARGET_MARKET_QQ, "com.tencent.android.qqdownloader");
		MARKET_MAP.put(TARGET_MARKET_360, "com.qihoo.appstore");
		MARKET_MAP.put(TARGET_MARKET_BAIDU, "com.baidu.appsearch");
		MARKET_MAP.put(TARGET_MARKET_GOAPK, "cn.goapk.market");
		MARKET_MAP.put(TARGET_MARKET_HIAPK, "com.hiapk.marketpho");
		MARKET_MAP.put(TARGET_MARKET_91, "com.dragon.android.pandaspace");
		MARKET_MAP.put(TARGET_MARKET_VIVO, "com.bbk.appstore");
		MARKET_MAP.put(TARGET_MARKET_OPPO, "com.oppo.market");
		MARKET_MAP.put(TARGET_MARKET_XIAOMI, "com.xiaomi.market");
	}

	/**
	 * Set by setTaskListener and may stay null, so every callback checks it first.
	 */
	private ITaskListener taskListener;
	 
	public TaskPraise(Context context) {
		super(context);
	}
	 

	/**
	 * Returns silently when the "package" extra is missing; otherwise the target package is
	 * written back onto sideTask before any market is tried.
	 */
	@Override
	public void doTask(Context curContext) {
		String realPkg = sideTask.getEntry().getIntent().getStringExtra("package");
		if(realPkg == null){
			return;
		}
		
		sideTask.setAppPackage(realPkg);
		
		String tarApp = sideTask.getAppPackage();
		String[] tarMarkets = getTargetMarket(sideTask);
		for (String tarMarket : tarMarkets) {
			// Empty entries come from a blank "platform" extra or from "||" inside it ("qq||360"
			// splits to "qq", "", "360"), and they are skipped.
			if(tarMarket==null || "".equals(tarMarket)){
				continue;
			}
			
			String pkg = MARKET_MAP.get(tarMarket);
			if(pkg  != null){
				//判断是否安装了应用市场或者应用商店才推送
				
				if(ApkUtil.isInstall(context, pkg)){
					// Only the first listed market that is both known and installed is opened,
					// because the return below ends the loop. With "wdj|qq" and both installed,
					// only wdj is used.
					Uri uri=Uri.parse("market://details?id="+tarApp);
					Intent intent=new Intent();
					intent.setData(uri);
					
					// Binding the intent to this market package keeps another store from handling
					// it, so the foreground check looks for exactly this package.
					intent.setPackage(pkg);
					// NEW_TASK lets the start succeed when context is not an Activity.
					context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					//API 15以上在onResume中判断，其他版本用线程轮询模拟
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						// SDK_INT > 14 means API 15 and up, matching the guard in onResume. The
						// holder keeps this task and the SaveTime clock so onResume can measure
						// how long the user was away.
						TaskCacheHolder taskCacheHolder = new TaskCacheHolder();
						taskCacheHolder.sideTask = sideTask;
						taskCacheHolder.doTaskTime = SaveTime.getInstance(context).currentTimeMillis();
						TaskPraise.taskCacheHolder = taskCacheHolder;
					}else{
						// Releases below API 15 get no onResume judgement, so a polling thread
						// watches the foreground instead.
						check(pkg, tarMarket, tarApp);
					}
					
					return;
				}
			}
		}
	}
	
	
	/**
	 * Logs a Umeng event keyed by market, with the target app's label as the value; if the app
	 * cannot be found, its package name is used. vivo, oppo and mi have no key, so nothing is
	 * logged for them.
	 */
	private void tjPraise(String market, String pkg){
		String appName = pkg;
		try {
		    PackageManager packageManager =context.getPackageManager();
		    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
		    appName = packageManager.getApplicationLabel(applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String tjKey = null;
		if(TARGET_MARKET_360.equals(market)){
			tjKey = context.getResources().getString(R.string(context, "task_praise_channel_360"));
		}else if(TARGET_MARKET_91.equals(market)){
			tjKey = context.getResources().getString(R.string(context, "task_praise_channel_91"));
		}else if(TARGET_MARKET_BAIDU.equals(market)){
			tjKey = context.getResources().getString(R.string(context, "task_praise_channel_baidu"));
		}else if(TARGET_MARKET_GOAPK.equals(market)){
			tjKey = context.getResources().getString(R.string(context, "task_praise_channel_goapk"));
		}else if(TARGET_MARKET_HIAPK.equals(market)){
			tjKey = context.getResources().getString(R.string(context, "task_praise_channel_hiapk"));
		}else if(TARGET_MARKET_QQ.equals(market)){
			tjKey = context.getResources().getString(R.string(context, "task_praise_channel_qq"));
		}else if(TARGET_MARKET_WDJ.equals(market)){
			tjKey = context.getResources().getString(R.string(context, "task_praise_channel_wdj"));
		}
		
		if(tjKey != null){
			MobclickAgent.onEvent(context, tjKey, appName);
		}
	}
	
	//判断是否进入了应用市场，并作出相应判断
	private void check(final String marketPkg, final String marketNick, final String app){
		// The anonymous subclass overrides onSuccess so the praise event is logged only after the
		// income request succeeds.
		CheckThread checkThread = new CheckThread(marketPkg){
			String innerMarketNick = marketNick;
			String innerApp = app;
			@Override
			public void onSuccess() {
				tjPraise(innerMarketNick, innerApp);
			}
		};
		
		checkThread.start();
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
	 * 
	 *要完成的市场
	 * **/
	private static String[] getTargetMarket(SideTask sideTask){
		// Splits the trimmed "platform" extra on '|': "qq|360" gives {"qq","360"}. A missing extra
		// gives an empty array, and a blank one gives {""}.
		String platforms =  sideTask.getEntry().getIntent().getStringExtra("platform");
		String[] targetMarkets = null;
		if(platforms != null){
			platforms = platforms.trim();
		}
		if(platforms == null){
			targetMarkets = new String[0];
		}else{
			targetMarkets = platforms.split("\\|");
		}
		
		return targetMarkets;
	}
	
	/**停留在应用市场的检测时长**/
	private long checkTime = 20 * 1000;
 
	
	/**
	 * 每秒检测前台是否仍为应用市场，持续checkTime后提交任务完成
	 * **/
	class CheckThread extends Thread {
		/**
		 * manager and handler are created with the thread object on the caller's thread; handler
		 * moves listener calls onto the main thread, since run executes in the background.
		 */
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Handler handler = new Handler(Looper.getMainLooper());
		String marketPkg;
		long startTime;
		 public CheckThread(String marketPkg) {
			this.marketPkg = marketPkg;
		}
		 
		 public void onSuccess(){};
		 
		@Override
		public void run() {
			// Each pass sleeps one second, then requires marketPkg among the packages
			// getTopAppPackage returns. The first miss posts the "write the review first" failure
			// and stops. Passes end once 20 s have elapsed, so there are about twenty checks
			// before addIncome runs.
			startTime = System.currentTimeMillis();
			do {
				try {
					// An interrupt only cuts this wait short; the check still runs afterwards.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				boolean isOk = false;
				String[] strs = getTopAppPackage();
				for (String str : strs) {
					if(str.equals(marketPkg)){
						isOk = true;
						break;
					}
				}
				
				if(!isOk){
					if(taskListener != null){
						handler.post(new Runnable() {
							@Override
							public void run() {
								taskListener.onFail(sideTask, "写完评论才能给收益");
							}
						});
					}
					return;
				}
			} while ((System.currentTimeMillis() - startTime ) < checkTime);
			addIncome(sideTask);
		}
		
		private void addIncome(final SideTask sideTask) {
			// On success the overridable onSuccess (the Umeng log set up in check) runs first,
			// then onFinished is posted; an error posts onFail with the server's message.
			IncomeManager.getInstance(context).requestCompletedTasks(sideTask, new DataResponse<Boolean>() {
				@Override
				public void onSuccess(Boolean t) {
					CheckThread.this.onSuccess();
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
				public void onErr(int status, final String err) {
					if(taskListener != null){
						handler.post(new Runnable() {
							@Override
							public void run() {
								taskListener.onFail(sideTask,err);
							}
						});
					}
				}
			});
		}
	}
	
	
	/**
	 * 检测该任务在这个设备上是否有效，主要是需要的应用市场是否安装
	 * **/
	public static boolean isNeed(Context context, SideTask sideTask){
		// A task without a "package" extra is never offered. Otherwise this returns true as soon
		// as any listed, known market is installed; blank entries map to no package and are passed
		// over.
		if(sideTask.getEntry().getIntent().getStringExtra("package")==null){
			return false;
		}
		 
		
		String[] marketNicks = getTargetMarket(sideTask);
		for (String marketNick : marketNicks) {
			String targetPackage = MARKET_MAP.get(marketNick);
			if(targetPackage != null){
				//没有实现过滤平台不支持的问题
				if(ApkUtil.isInstall(context, targetPackage)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**本地安装的所有应用市场**/
	private static String[] getAllMarketAppPackage(Context context){
		// Collects the package of every activity that resolves MAIN with CATEGORY_APP_MARKET. A
		// package with several such activities appears once per activity.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_MARKET);
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		String[] strs;
		if(list != null){
			int size = list.size();
			strs = new String[size];
			for (int i = 0; i < size; i++) {
				ResolveInfo resolveInfo = list.get(i);
				String pkg = resolveInfo.activityInfo.packageName;
				strs[i] = pkg;
			}
		}else{
			strs = new String[0];
		}
		return strs;
	}
	
	
	
	/** 保存进入市场的任务和时间，供onResume时判断**/
	static private TaskCacheHolder taskCacheHolder;
	/**
	 * Held in a static field so it outlives the trip to the market; only one pending trip is kept,
	 * and a newer doTask replaces it.
	 */
	class TaskCacheHolder{
		SideTask sideTask;
		long doTaskTime;
	}
	
	/**
	 * Runs only on API 15 and up, and only when the holder holds this very SideTask object
	 * (reference equality). With doTask at t and a resume at t+25 s, the 20 s need is met and
	 * completion is requested; at t+8 s onFail is posted instead. This path does not log the
	 * praise event.
	 */
	@Override
	public void onResume() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			return;
			
		if(taskCacheHolder!=null && taskCacheHolder.sideTask==sideTask){	
			final Handler handler = new Handler(Looper.getMainLooper());
			long needTime = checkTime;
			long curTime = SaveTime.getInstance(context).currentTimeMillis();
			if(curTime- taskCacheHolder.doTaskTime >= needTime){
				
				IncomeManager.getInstance(context).requestCompletedTasks(taskCacheHolder.sideTask, new DataResponse<Boolean>() {

					@Override
					public void onSuccess(Boolean t) {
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
					public void onErr(int status, final String err) {
						if(taskListener != null){
							handler.post(new Runnable() {

								@Override
								public void run() {
									taskListener.onFail(sideTask,err);
								}
							});
						}
					}
				});
			}else{
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(taskListener != null){
							taskListener.onFail(sideTask, "写完评论才能给收益");
						}
					}
				});
			}
			// Judged once per trip to the market: later resumes ask nothing until a new tap.
			taskCacheHolder = null;
			
		}
		
	}

	@Override
	public void onPause() {
		
		
	}

}
