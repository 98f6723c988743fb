/*
 * Runs a sign-in side task: it checks that the task's app can be launched and that the date rule
 * allows signing, opens the app, then routes by platform name either to an SDK download call or to
 * a background checker thread. The checker polls verify status and watches the foreground app,
 * then requests income on success or shows a failure toast. doTask reports outcomes through the
 * listener or a toast posted to the main-thread handler. For the home, waps and CPC platforms a
 * task-checking flag keeps a repeat doTask from starting a second checker. Each checker removes
 * the task from TaskOmissionsManager and calls stopTaskVerify when it ends.
 */
package com.lf.mm.control.task;

import aga.fdf.grd.os.df.AppSummaryObject;
import aga.fdf.grd.os.df.DiyOfferWallManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.dow.android.DOW;

import com.hualfling.AdType;
import com.hualfling.DevInit;
import com.hualfling.OnAddPointsListener;
import com.lf.controler.tools.ApkUtil;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.bean.TaskEntry;
import com.lf.mm.control.task.tool.CurPackageMsg;
import com.lf.mm.control.task.tool.HomeTaskTuis;
import com.lf.mm.control.task.tool.TaskRecordManager;
import com.lf.mm.control.task.tool.TuisFactory;
import com.lf.mm.control.tool.DataResponse;
import com.mobi.tool.MMData;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 签到
 *
 */
public class TaskSignIn extends ITaskApi{
	/**
	 * Set by setTaskListener; every listener callback and toast in this class is skipped while it
	 * is null.
	 */
	private ITaskListener taskListener;
	/**
	 * Bound to the main looper, so results produced on the checker thread reach the listener and
	 * Toast on the UI thread.
	 */
	private Handler handler;
	/**
	 * Default of 60 s. setSideTask and start() replace it with the side task's own time; start()
	 * keeps 60 s for a time of 0, as the verify data does.
	 */
	private long taskTime = ITaskApi.DEFAULT_TASKTIME;//每个任务的最迟应用内时间
	private IncomeManager incomeManager;
	private YoumiIncomeManager thirdUIncomeManager;
	private static TaskCacheHolder taskCacheHolder;
	

	public TaskSignIn(Context context) {
		super(context);
		this.incomeManager = IncomeManager.getInstance(context);
		handler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public void doTask(final Context curContext) {
		MobclickAgent.onEvent(context, context.getString(R.string(context,"platform_sign_info")), "begin");
		// A null launch intent is treated as an uninstalled app, reported through onFail.
		Intent intent  = ApkUtil.getLaunchIntent(context,sideTask.getAppPackage());
		if(intent==null){
			MobclickAgent.onEvent(context,context.getString(R.string(context,"platform_sign_info")),  sideTask.getMainTask().getPlatformName()+"_fail_应用被卸载");
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(taskListener!=null)
						taskListener.onFail(sideTask,"应用没找到");
				}
			});
			return ;
		}
		else{
			boolean isAllowSign=false;
			
			// Any exception here is swallowed and leaves isAllowSign false, so an empty side task
			// list refuses the sign-in.
			try {
				// The first side task of the main task holds the last finish day that the date
				// rule compares against.
				SideTask download = sideTask.getMainTask().getSideTasks().get(0);
				SimpleDateFormat newFormat= new SimpleDateFormat("yyyy/MM/dd");
				long nowMillis = MMData.getDataTime(context).getTime();
				
				String nowTime = newFormat.format(new Date(nowMillis));
				String finishedTime = download.getLastFinishTime();
				// A null or different finish day allows signing. The same day as today in
				// yyyy/MM/dd form allows it only when the day interval is 0.
				if(!nowTime.equals(finishedTime)){
					isAllowSign=true;
				}
				if(nowTime.equals(finishedTime) && sideTask.getDayInterval()==0){
					
					isAllowSign=true;
				}
				
			} catch (Exception e) {
				
			}
			
			// A refusal is shown only as a toast; onFail is not called.
			if(isAllowSign==false){
				MobclickAgent.onEvent(context,context.getString(R.string(context,"platform_sign_info")),  sideTask.getMainTask().getPlatformName()+"_fail_签到时间条件不够");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(taskListener!=null)
							Toast.makeText(context, "刚体验玩还不能签到，记得明天来签到哦", Toast.LENGTH_LONG).show();
					}
				});
				return ;
			}
		}
		
		
		TuisFactory push = sideTask.getMainTask().getPushFactory();
		if(push instanceof HomeTaskTuis)
			toDo(context,sideTask.getEntry());
		else
			context.getApplicationContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		
		
		//三有
		
		if(MainTask.PLATFORM_THIRD_U.equals(sideTask.getMainTask().getPlatformName())){
			// The tag holds the offer wall's app summary here, and the cast requires context to be
			// an Activity on this platform.
			AppSummaryObject downData = (AppSummaryObject) sideTask.getTag();
			if(downData!=null){
				DiyOfferWallManager.getInstance(context).openOrDownloadApp((Activity) context, downData);
			}
		}
		//点乐
		else if(MainTask.PLATFORM_DIANLE.equals(sideTask.getMainTask().getPlatformName())){
			
			// Tag strings "0", "1" and "2" choose the ad type. Any other tag skips both the task
			// record and the download.
			AdType adType=null;
			if("0".equals(sideTask.getTag()))//广告签到
				adType = AdType.ADSIGNTASKLIST ;
			else if("1".equals(sideTask.getTag()))
				adType = AdType.ADTIMETASKLIST;
			else if("2".equals(sideTask.getTag()))
				adType = AdType.ADINSTALLTASKLIST;
			
			if(adType!=null){
				TaskRecordManager.getInstance(context).addTaskRecord(MainTask.PLATFORM_DIANLE, sideTask);
				DevInit.download(context, sideTask.getId(), adType, new OnAddPointsListener() {
					@Override
					public void addPointsSucceeded(String arg0, String arg1, int arg2) {
						
					}
					
					@Override
					public void addPointsFailed(String arg0) {
						//积分添加失败时提示用户
						if(taskListener!=null)
							Toast.makeText(context, "任务还差一点就可以完成啦", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		//多盟
		else if(MainTask.PLATFORM_DUOMENG.equals(sideTask.getMainTask().getPlatformName())){
			TaskRecordManager.getInstance(context).addTaskRecord(MainTask.PLATFORM_DUOMENG,sideTask);
			// The main id must parse as an integer; otherwise Integer.valueOf throws out of
			// doTask.
			DOW.getInstance(context).download(context, Integer.valueOf(sideTask.getMainId()), sideTask.getAppPackage());
		}
		else if(MainTask.PLATFORM_CPC.equals(sideTask.getMainTask().getPlatformName())){
			// addTaskChecking marks the task as being checked so a repeated doTask does not start
			// a second checker thread.
			if(!isTaskChecking()){
				addTaskChecking();
				TaskOmissionsManager.getInstance(context).addSideTask(sideTask);
				start();
			}
		}
		//自家普通接口任务添加
		else {
			// Only home and waps are guarded here; any other platform registers the task and
			// starts a checker on every call.
			if(MainTask.PLATFORM_HOME.equals(sideTask.getMainTask().getPlatformName())||MainTask.PLATFORM_WAPS.equals(sideTask.getMainTask().getPlatformName())){
				if(isTaskChecking())
					return;
				addTaskChecking();
			}
			// The task is registered before the checker starts; the checker removes it again on
			// success or failure.
			TaskOmissionsManager.getInstance(context).addSideTask(sideTask);
			start();
		}
		
	
	}
	/**
	 * Opens nothing unless the intent's package is installed. It then prefers the explicit
	 * component, then a "uri" extra viewed inside that package, then the package's launch intent.
	 */
	private void toDo(Context context, TaskEntry taskEntry) {
		
		String pckName = taskEntry.getIntent().getPackage();
		if(ApkUtil.isInstall(context,pckName)){
			//打开页面
			String className = taskEntry.getIntent().getComponent() != null ? taskEntry.getIntent().getComponent().getClassName().trim() : null; 
			String uri = taskEntry.getIntent().getStringExtra("uri");
			// Blank values and the literal string "null" count as absent.
			if(className!=null&&!"".equals(className.trim())&&!"null".equals(className))
				context.getApplicationContext().startActivity(taskEntry.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				//打开网页
			else if(uri!=null&&!"".equals(uri)&&!"null".equals(uri)){
				if(ApkUtil.isInstall(context,pckName)){
					try {
						Uri openUri = Uri.parse(uri);
						Intent it = new Intent(Intent.ACTION_VIEW, openUri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setPackage(pckName);
						context.startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			//打开指定应用
			else{
				Intent openIntent = ApkUtil.getLaunchIntent(context, pckName);
				// These fill-in flags let the entry intent's action, data, categories and bounds
				// replace the launch intent's. Its component is kept, so the app's launch activity
				// still opens.
				openIntent.fillIn(taskEntry.getIntent(), Intent.FILL_IN_ACTION|Intent.FILL_IN_DATA|Intent.FILL_IN_CATEGORIES|Intent.FILL_IN_SOURCE_BOUNDS);
				context.getApplicationContext().startActivity(openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	
	}
	
	/**
	 * Any exception, such as a missing side task, is dropped, and no checker thread starts.
	 */
	private void start(){
		try {
			taskTime = sideTask.getTaskTime()==0 ? ITaskApi.DEFAULT_TASKTIME : sideTask.getTaskTime();
			start(this.context, 1000);
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * After a 3 s wait, each round queries verify status, sleeps step ms, then checks the
	 * foreground app. Misses are counted only while the target is not in front. With step 1000,
	 * failure comes after 7 misses, about 3 + 7 s plus query time. While the target stays in front
	 * with an unfinished status, the loop keeps running without a limit. An unknown foreground app
	 * counts as the target while taskTime runs, then only in a verified round.
	 */
	protected void start(final Context context,final long step) {
		
		Thread thread=new Thread(new Runnable() {
			// damp counts misses and is never reset, so misses need not be consecutive. round
			// counts every pass and drives the time window for an unknown package.
			int damp=0;
			int round=0;
			String src = sideTask.getAppPackage();
			@Override
			public void run() {
				try {
					Thread.sleep(3000);//刚开始先等待3秒钟，
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				while(true){
					boolean isBinGo=false;
					round++;
					
					// Fetched before the sleep; the last value supplies the error tip if the loop
					// fails.
					TaskVerifyData taskVerifyData = checkTaskVerifyStatus();
					if(step>0)
						try {
							Thread.sleep(step);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					
					// Below API 21 any listed top package may match. From 21 on, an unknown (null)
					// current package counts as a hit while the task's time runs (one verify tick
					// a round), then only in a verified round, so an unverified task still fails.
					// QQ and WeChat in front count as the target too.
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
						String[] pkgs = getTopAppPackage();
						for (String pkg : pkgs) {
							if(pkg.equals(src)||pkg.equals("com.tencent.mobileqq")||pkg.equals("com.tencent.mm")){
								isBinGo=true;
								break;
							}
						}
					}else{
						String pkg = CurPackageMsg.getInstance().getCurPackageName();
						// Example with step 1000 and taskTime 60000: rounds 1 to 60 count a null
						// package as a hit, and from round 61 a null package only counts if status
						// is VERIFY_SUCCESS.
						if(pkg==null ? (round*step<=taskTime||getTaskVerifyStatus()==VERIFY_SUCCESS) : (pkg.equals(src)||pkg.equals("com.tencent.mobileqq")||pkg.equals("com.tencent.mm")))
							isBinGo=true;
					}
					
					if(isBinGo){
						// A hit ends the loop only on VERIFY_SUCCESS; otherwise the next round
						// starts without raising damp.
						if(getTaskVerifyStatus()==VERIFY_SUCCESS){
							TaskOmissionsManager.getInstance(context).removeSideTask(sideTask);
							addIncome(sideTask);
							break;
						}
						else
							continue;
					}
					
					damp++;
					if(damp>6){
						MobclickAgent.onEvent(context, context.getString(R.string(context,"platform_sign_info")),  sideTask.getMainTask().getPlatformName() + "_fail_" +"签到体验时间不够");
						TaskOmissionsManager.getInstance(context).removeSideTask(sideTask);
						if(taskListener!=null)
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A custom error text takes precedence, then the server's
									// error tip, then the fixed message.
									String cusErr = sideTask.getCustomToastErr();
									if(cusErr==null||"".equals(cusErr.trim())){
										String showTip="任务还未完成哦，请仔细阅读任务要求";
										if(taskVerifyData!=null){
											String tip = taskVerifyData.getErrorTip();
											if(tip!=null&&!"".equals(tip.trim()))
												showTip = tip;
										}
										Toast.makeText(context, showTip, Toast.LENGTH_LONG).show();
									}else
										Toast.makeText(context, cusErr, Toast.LENGTH_LONG).show();
									
								}
							});
					}
					else
						continue;
					// Reached only on the failure path.
					break;
				}
				// Runs once after either break, ending verification for this task.
				stopTaskVerify();
			}
		});
		thread.setName("签到任务检查");
		thread.start();
	}
	

	/**
	 * CPC tasks report through requestCompletedWallTasks with the income number and a download
	 * flag from the task type id. Other platforms use requestCompletedTasks. Both success paths
	 * mark the task finished, log analytics and call onFinished.
	 */
	private void addIncome(final SideTask sideTask){
		if(sideTask.getMainTask().getPlatformName().equals(MainTask.PLATFORM_CPC)){
			
			incomeManager.requestCompletedWallTasks(sideTask, sideTask.getIncomeNumber(), TYPE_DOWNLOAD.equals(sideTask.getTaskTypeId()), sideTask.getMainTask().getPlatformName(), new DataResponse<Boolean>() {
				@Override
				public void onErr(int status, String err) {
					MobclickAgent.onEvent(context, context.getString(R.string(context,"platform_sign_info")),  sideTask.getMainTask().getPlatformName() + "_fail_" +err);
					if(taskListener!=null)
						Toast.makeText(context, err, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(Boolean t) {
					MobclickAgent.onEvent(context, context.getString(R.string(context,"platform_sign_info")),  "success");
					sideTask.setFinished(true);
					MobclickAgent.onEvent(context, context.getString(R.string(context,"platform_sign")),sideTask.getMainTask().getPlatformName());
					MobclickAgent.onEvent(context, context.getString(R.string(context,"sign_name")), sideTask.getMainTask().getPlatformName()+"_"+sideTask.getTitle());
					if(taskListener!=null)
						taskListener.onFinished(sideTask);
				}
			});
			
		}else{
			incomeManager.requestCompletedTasks(sideTask,new DataResponse<Boolean>() {
				@Override
				public void onSuccess(Boolean t) {
					MobclickAgent.onEvent(context, context.getString(R.string(context,"platform_sign_info")),  "success");
					sideTask.setFinished(true);
					MobclickAgent.onEvent(context, context.getString(R.string(context,"platform_sign")),sideTask.getMainTask().getPlatformName());
					MobclickAgent.onEvent(context, context.getString(R.string(context,"sign_name")), sideTask.getMainTask().getPlatformName()+"_"+sideTask.getTitle());
					if(taskListener!=null)
						taskListener.onFinished(sideTask);
				}
				@Override
				public void onErr(int status, String err) {
					MobclickAgent.onEvent(context, context.getString(R.string(context,"platform_sign_info")),  sideTask.getMainTask().getPlatformName() + "_fail_" +err);
					if(taskListener!=null)
						Toast.makeText(context, err, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	public void setSideTask(SideTask sideTask) {
		super.setSideTask(sideTask);
		// Copies the raw time, including 0; start() substitutes the default for 0 later.
		taskTime = sideTask.getTaskTime();
	}
	
	
	
	@Override
	public void setTaskListener(ITaskListener taskListener) {
		this.taskListener = taskListener;
	}
	@Override
	public void onResume() {
	}
	@Override
	public void onPause() {
	}
	
	class TaskCacheHolder{
		long doTaskTime;
		SideTask sideTask;
	}
	
	
}
