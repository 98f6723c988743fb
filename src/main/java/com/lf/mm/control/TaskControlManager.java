/*
 * Keeps one process-wide task list loaded through TaskPlatformManager, filters and caps it, and
 * hands out a rotating current task. refreshTask starts a load through GeneralManager, and its
 * ITaskLoad callbacks feed addTask. addTask pulls out the template 20 and 50 tasks, then
 * taskfilter and taskNumfilter reorder and trim mMainTaskList before listeners are told. A
 * receiver registered in the constructor turns minute ticks and connectivity changes into reloads.
 * SharedPreferences under spf_task_info hold the last refresh time, the first load day, the
 * current task id and index, and the cap overrides. getInstance(Context) must run before the
 * no-argument getInstance returns non-null.
 */
package com.lf.mm.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import com.lf.controler.tools.NetWorkManager;
import com.lf.dbutil.tool.app.PackageRecordManager;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.task.ITaskListener;
import com.lf.mm.control.task.TaskDuoMengWall;
import com.lf.mm.control.task.TaskHandle;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.HomeTaskTuis;
import com.lf.mm.control.task.tool.ITaskLoad;
import com.lf.mm.control.task.tool.TaskPlatformManager;
import com.lf.mm.control.task.tool.TuisFactory;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.MobclickOnce;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.mobi.tool.MMData;
import com.mobi.tool.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskControlManager {
	private static Context mContext;
	private static TaskControlManager mTaskControlManager;
	private List<MainTask> mMainTaskList;
	private List<MainTask> mNumLimiteRemoveTask;
	private List<ITaskLoadListener> mLoadListenerList;
	/**
	 * Static copy of the current task's money, set in refreshCurTask and read by the static
	 * getTaskIncome.
	 */
	private static double mCurTaskIncome;
	
	/**
	 * Counted in ACTION_TIME_TICK broadcasts, which arrive once a minute, so a tick-driven reload
	 * comes about every two hours.
	 */
	private final int REFRESH_TIME=120;
	private int mRefreshTime;
	private boolean isRunning;
	
	
	/**
	 * Set while a load is in flight, so overlapping refreshTask calls only queue their listener.
	 */
	private boolean isTaskLoading;
	private boolean isDataLoaded;
	/**
	 * The first delayed connectivity callback only sets this; later callbacks do the reload
	 * checks.
	 */
	private boolean isConnectionChange;
	private boolean  isScreenLoaded;
	/**
	 * While true, refreshTask returns at once; only the receiver clears it before forcing a
	 * reload.
	 */
	private boolean isTaskLoadOver;
	
	
	public static final int TASK_TYPE_NEWHAND=2;
	private Handler mHandler;
	private MainTask mNewHandTask;
	
	
	private Bitmap mCurTaskBitmap;
	private int mCurTaskIndex=0;
	/**
	 * Returns null until getInstance(Context) has built the instance.
	 */
	public static TaskControlManager getInstance(){
		return mTaskControlManager;
	}
	
	/**
	 * Only the first call's context is kept; later callers must use with() to swap it.
	 */
	public static TaskControlManager getInstance(Context context){
		if(mTaskControlManager==null){
			mTaskControlManager=new TaskControlManager(context);
		}
		return mTaskControlManager;
	}
	//Basic
	private TaskControlManager(Context context){
		mContext=context;
		IntentFilter infilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		infilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered on the application context, so it keeps firing independent of
		// the passed context's lifetime.
		context.getApplicationContext().registerReceiver(myReceiver,infilter);
		// Handler() binds to the looper of the thread that builds the instance, where the delayed
		// connectivity checks then run.
		mHandler=new Handler();
		mLoadListenerList=new ArrayList<ITaskLoadListener>();
		taskHandle=new TaskHandle(mContext);
	}
	/**
	 * Replaces the static context that every later preference read, broadcast and TaskHandle call
	 * uses.
	 */
	public void with(Context context){
		mContext=context;
		taskHandle.with(mContext);
	}
	
	public static final String TASK_REFRESH="lf.ssmm.task.refresh";
	public static double getTaskIncome(){
		return mCurTaskIncome;
	}
	public List<MainTask> getTaskList(){
		
		return mMainTaskList;
	}
	private  BroadcastReceiver mReceiver;
	/**
	 * 2 × 1000 × 3600 = 7,200,000 ms, two hours; used only on the connectivity path.
	 */
	public static final long TASK_REFRESH_TIME=2*1000*3600l;
	/**
	 * -1 means not yet read from preferences; it is read once, then kept in memory.
	 */
	private long mLastRefreshTime=-1;
	
	/**
	 * If the unlock task is already loaded and its first side task can be done, the new listener
	 * receives it at once; otherwise addTask delivers it later.
	 */
	public void setSSTaskListener(SSTaskListener listener){
		mSSTaskListener=listener;
		if(mUnLockTask!=null){
			if(mUnLockTask.getSideTasks().size()>0){
				SideTask task=mUnLockTask.getSideTasks().get(0);
				if(task.canTodo(mContext)){
					mSSTaskListener.getTask(task);
				}
			}
		}
	}
	
	public MainTask getUnLockTask(){
		return mUnLockTask;
	}
	
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		// Day-only format, so comparing strings from consecutive ticks detects a date change.
		private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		private String lastTime;
		public void onReceive(final Context context, Intent intent) {
			if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
				String now=format.format(new Date(System.currentTimeMillis()));
				// lastTime is null on the first tick, so sift never runs for the first tick after
				// registration.
				if(lastTime!=null&&!now.equals(lastTime)){
					TaskPlatformManager.getInstance(context).sift();
				}
				lastTime=now;
				
				if(isRunning){
					mRefreshTime++;
					// startRefresh sets -1, so the first match comes on tick 121, then every 120
					// ticks.
					if(mRefreshTime==REFRESH_TIME){
						mRefreshTime=0;
						// Both flags must be cleared, or refreshTask would return immediately
						// because the last load is over.
						isDataLoaded=false;
						isTaskLoadOver=false;
						refreshTask(null);
					}
				}
			}else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
					// Each connectivity broadcast schedules its own check three seconds later, so
					// a burst of broadcasts gives a burst of checks.
					mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isConnectionChange){
							isConnectionChange=true;
						}else{
							// Reloads whenever the last load did not succeed; isConnectionChange
							// is always true on this branch.
							if(!isDataLoaded&&isConnectionChange){
								refreshTask(null);
							}
							// Only acts when getConType reports a non-zero type.
							if(NetWorkManager.getInstance(context).getConType()!=0){
								long curTime=System.currentTimeMillis();
								if(mLastRefreshTime==-1){
								SharedPreferences spf=context.getSharedPreferences(SPF_TASK_INFO, 0);
								mLastRefreshTime=spf.getLong(SPF_TASK_KEY_LAST_REFRESH_TIME,-1);
								}
								// A missing preference yields -1, so the difference is always
								// larger than two hours and a reload is forced.
								if(curTime-mLastRefreshTime>TASK_REFRESH_TIME){
									isDataLoaded=false;
									isTaskLoadOver=false;
									refreshTask(null);
								}
							}
						}
					}
				}, 3000);//延时三秒
				}
			}

	};
	//Function of Request Task
	public void refreshLimitTask(List<MainTask> result,DataResponse<List<MainTask>> response){
		ScreenUser user=UserManager.getInstance(mContext).getUser();
		TaskPlatformManager.getInstance(mContext).refreshLimitTask(user, result,response);
	}
	/**
	 * A listener is queued before the in-flight check, so callers arriving during a load are still
	 * notified; when isTaskLoadOver is set it is dropped and never called.
	 */
	public void refreshTask(final ITaskLoadListener listener){
		
		if(isTaskLoadOver){
			return;
		}
		if(listener!=null){
			mLoadListenerList.add(listener);
		}
		if(!isTaskLoading){
			isTaskLoading=true;
		}else{
			return;
		}
		ITaskLoad tasklistener = new ITaskLoad(){
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onPlatformGetTask(TuisFactory tuis, List<MainTask> tasks) {
				// Both platform callbacks funnel into addTask, which rebuilds mMainTaskList from
				// all platform tasks each time.
				addTask(tasks);
			}
			

			@Override
			public void onPlatformTaskAdded(TuisFactory tuis,List<MainTask> tasks){
				addTask(tasks);
			}
		
			@Override
			public void onLoading() {
				
			}
			
			@Override
			public void onSuccess() {
				isTaskLoading=false;
				isDataLoaded=true;
				isTaskLoadOver=true;
				for(ITaskLoadListener lis:mLoadListenerList){
					lis.onSuccess();
				}
				// Replaced rather than cleared, so each queued listener hears about exactly one
				// finished load.
				mLoadListenerList=new ArrayList<ITaskLoadListener>();
				SharedPreferences spf=mContext.getSharedPreferences(SPF_TASK_INFO, 0);
				Editor editor=spf.edit();
				editor.putLong(SPF_TASK_KEY_LAST_REFRESH_TIME, System.currentTimeMillis());
				// The day of the first load is kept for good; installedDayCompute counts from it.
				if(!spf.contains(SPF_TASK_KEY_FIRST_INSTALL)){
					editor.putInt(SPF_TASK_KEY_FIRST_INSTALL, Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(MMData.getDataTime(mContext))));
				}
				editor.commit();
				
				// installedDayCompute returns 0 on the first day, so day is 1 then; days 1 to 10
				// and days 15, 20 and 25 report the list size through MobclickOnce.
				int day=installedDayCompute()+1;
				if(day<=10&&day>=1){
					MobclickOnce.onceEvent(mContext,mContext.getString(R.string(mContext, "user_task_num_day_"+day)), mMainTaskList.size()+"");
				}else if(day==15){
					MobclickOnce.onceEvent(mContext,mContext.getString(R.string(mContext, "user_task_num_day_15")), mMainTaskList.size()+"");
				}else if(day==20){
					MobclickOnce.onceEvent(mContext,mContext.getString(R.string(mContext, "user_task_num_day_20")), mMainTaskList.size()+"");
				}else if(day==25){
					MobclickOnce.onceEvent(mContext,mContext.getString(R.string(mContext, "user_task_num_day_25")), mMainTaskList.size()+"");
				}
				
				
			}

			@Override
			public void onErr(String msg) {
				// isTaskLoadOver is untouched, so a later refreshTask can retry.
				isTaskLoading=false;
				isDataLoaded=false;
				for(ITaskLoadListener lis:mLoadListenerList){
					lis.onFail();
				}
				mLoadListenerList=new ArrayList<ITaskLoadListener>();
			}

			
		};
		GeneralManager.getInstance(mContext).doRequestTask(tasklistener);
	}
	private boolean haveDoSubmit=false;
	/**
	 * Runs at most once per instance. Among the new-hand side tasks whose entry intent has type
	 * "1", the last one wins; if it is unfinished and the user's account is non-empty, completion
	 * is reported, and success marks it finished and broadcasts.
	 */
	private void submitBindPhoneIncome(MainTask newHand){
		if(haveDoSubmit)
			return ;
		haveDoSubmit=true;
		SideTask bindphoneTask=null;
		for(SideTask task:newHand.getSideTasks()){
			if(task.getEntry().getIntent().getStringExtra("type").equals("1")){
				bindphoneTask=task;
			}
		}
		if(bindphoneTask!=null&&!bindphoneTask.isFinished()){
			if(mContext!=null){
				ScreenUser user=UserManager.getInstance(mContext).getUser();
				if(user!=null){
					String phone=user.getAccount();
					if(phone!=null&&!phone.equals("")){
						final SideTask finalBindPhoneTask=bindphoneTask;
						TaskControlManager.getInstance(mContext).taskFinished(bindphoneTask, new DataResponse<Boolean>() {
							@Override
							public void onErr(int status, String err) {
								
							}

							@Override
							public void onSuccess(Boolean t) {
								finalBindPhoneTask.setFinished(true);
								mContext.sendBroadcast(new Intent("com.lf.linghua.task.finished.refresh"));
							}
							
						});
					}
				}
			}
		}
	}
	/**
	 * Template 20 marks the new-hand task; with several, the last one is kept. It is taken out of
	 * the passed list before revolution, then mMainTaskList is rebuilt from getAllMainTasks and
	 * filtered before listeners see it.
	 */
	private void addTask(List<MainTask> tasks){
				if(tasks!=null){
					
					MainTask newHand=null;
					for(MainTask mainTask:tasks){
						if(mainTask.getTempId()==20){
							newHand=mainTask;
							mNewHandTask=newHand;
							
						}
					}
					if(newHand!=null){
						submitBindPhoneIncome(newHand);
						tasks.remove(newHand);
						TaskPlatformManager.getInstance(mContext).revolution();
					}
					mMainTaskList=TaskPlatformManager.getInstance(mContext).getAllMainTasks();
					taskfilter();
					
					for(ITaskLoadListener lis:mLoadListenerList){
						lis.taskAdd(mMainTaskList);
					}
					
					
					isDataLoaded=true;
					List<MainTask> otherTaskList= TaskPlatformManager.getInstance(mContext).getOtherMainTasks();
					if(otherTaskList!=null&&otherTaskList.size()>0){
						for(MainTask task:otherTaskList){
							// Template 50 tasks become the unlock task; with several, the last one
							// stays, though the listener may be offered each in turn.
							if(task.getTempId()==50){
								mUnLockTask=task;
								if(mSSTaskListener!=null){
									if(mUnLockTask.getSideTasks().size()>0){
										SideTask sideTask=mUnLockTask.getSideTasks().get(0);
										if(sideTask.canTodo(mContext)){
											mSSTaskListener.getTask(sideTask);
										}
									}
								}
							}
						}
					}
					Intent i=new Intent(ACTION_TASKNUMCHANGE);
					mContext.sendBroadcast(i);
				}
			
	}
	private static final String ACTION_TASKNUMCHANGE="om.lf.linghua.tasknumchange";
	private MainTask mUnLockTask;
	
	
	private List<MainTask> mSignTaskList;
	private List<MainTask> mTommorrowTask;
	
	public List<MainTask> getTomorryTaskList(){
		return mTommorrowTask;
	}
	
	/**
	 * Builds a preview list of copies holding icon, name, money and id. The order is the unlock
	 * task, then cap-removed tasks, then eligible listed tasks, then sign tasks, then today's
	 * finished ones. On an empty list it returns early and the previous preview stays.
	 */
	public void getTomorryTask(){
		if(mMainTaskList==null||mMainTaskList.size()==0){
			return;
		}
		mTommorrowTask=new ArrayList<MainTask>();
		if(mUnLockTask!=null){
			MainTask mainT=new MainTask();
			mainT.setIcon(mUnLockTask.getIcon());
			mainT.setName(mUnLockTask.getName());
			mainT.setMoney(mUnLockTask.getMoney());
			mainT.setId(mUnLockTask.getId());
			mTommorrowTask.add(mainT);
		}
		SharedPreferences infoSpf=mContext.getSharedPreferences(SPF_TASK_INFO, 0);
		int taskNumNormal=infoSpf.getInt(SPF_TASK_KEY_TASK_NUM_NORMAL, NUM_LIMITE_NORMAL);
		int taskNumAfter=infoSpf.getInt(SPF_TASK_KEY_TASK_NUM_AFTER, NUM_LIMITE_AFTER);
		int num=0;
		// Mirrors taskNumfilter's cap choice but compares the removed count. With the defaults, 12
		// removed (12 ≥ 10) gives up to 10 previews, while 3 removed gives num 5, so all 3 appear.
		if(mNumLimiteRemoveTask.size()>=taskNumNormal){
			num=taskNumNormal;
		}else{
			num=taskNumAfter;
		}
		int i=0;
		for(MainTask mainTask:mNumLimiteRemoveTask){
			if(i<num){
				MainTask mainT=new MainTask();
				mainT.setIcon(mainTask.getIcon());
				mainT.setName(mainTask.getName());
				// Preview money comes from the first side task's income string, not from getMoney.
				mainT.setMoney(Double.parseDouble(mainTask.getSideTasks().get(0).getIncomeNumber()));
				mainT.setId(mainTask.getId());
				mTommorrowTask.add(mainT);
				i++;
				continue;
			}
		}

		for(MainTask mainTask:mMainTaskList){
			// Keeps only tasks with filterStatus 1 and positive money.
			if(mainTask.getFilterStatus()!=1||!(mainTask.getMoney()>0)||mainTask.getMoney()<0)
				continue;
			
			try{
			SideTask side=mainTask.getSideTasks().get(0);
			// Type "40" tasks appear only when due tomorrow. With no finish time, only interval 1
			// qualifies. Otherwise, with d from computeDay, interval 3 and d = 2 gives 2 + 1 = 3
			// and is shown, while d = 1 is skipped; when d is at least the interval, only interval
			// 1 shows.
			if("40".equals(side.getTaskTypeId())){
				String finishedTime=side.getLastFinishTime();
				if(finishedTime==null){
					if(side.getDayInterval()==1){
						
					}else{
						continue;
					}
				}else{
					int interValCurDay=MMData.computeDay(mContext, finishedTime, "yyyy/MM/dd");
					if(interValCurDay>=side.getDayInterval()){
						if(side.getDayInterval()==1){
							
						}else{
							continue;
						}
					}else{
						if(interValCurDay+1==side.getDayInterval()){
							
						}else{
							continue;
						}
					}
				}
			}}catch(Exception e){
				
			}
			MainTask mainT=new MainTask();
			mainT.setIcon(mainTask.getIcon());
			mainT.setName(mainTask.getName());
			mainT.setMoney(mainTask.getMoney());
			mainT.setId(mainTask.getId());
			mTommorrowTask.add(mainT);
		}
		getTomorrySignTask(mSignTaskList);
		List<MainTask> todayFinishedtaskList=TaskPlatformManager.getInstance(mContext).getTodayFinishedTask();
		getTomorrySignTask(todayFinishedtaskList);
	}
	
	/**
	 * For each template 30 task, it walks the side tasks in order and skips finished ones. The
	 * first unfinished step sets a baseline: 1 if it is the first step or the previous step has no
	 * finish time, else computeDay of the previous finish. A step is previewed, tagged tempId
	 * 67689, when baseline + 1 equals its interval.
	 */
	public void getTomorrySignTask(List<MainTask> list){
		
		for(MainTask mainTask:list){
			if(mainTask.getTempId()==30){
				List<SideTask> sideTaskList=mainTask.getSideTasks();
				int interValCurDay=-1;
				for(int i=0;i<sideTaskList.size();i++){
					SideTask side= sideTaskList.get(i);
					if(side.isFinished()){
						continue;
					}
					if(interValCurDay==-1){
						String finishedTime=i==0?null:sideTaskList.get(i-1).getLastFinishTime();
						if(finishedTime==null){
							interValCurDay=1;
						}else{
							interValCurDay=MMData.computeDay(mContext, finishedTime, "yyyy/MM/dd");
						}
						
						int dayInterval=side.getDayInterval();
						if(interValCurDay+1==dayInterval){
							MainTask mainT=new MainTask();
							mainT.setIcon(mainTask.getIcon());
							mainT.setName(mainTask.getName());
							mainT.setMoney(Double.parseDouble(side.getIncomeNumber()));
							mainT.setId(mainTask.getId());
							mainT.setTempId(67689);
							mTommorrowTask.add(mainT);
							break;
						}else if(interValCurDay>=dayInterval){
							interValCurDay=0;
							continue;
						}else{
							continue;
						}
					}else{
						int dayInterval=side.getDayInterval();
						if(dayInterval==interValCurDay+1){
							MainTask mainT=new MainTask();
							mainT.setIcon(mainTask.getIcon());
							mainT.setName(mainTask.getName());
							mainT.setMoney(Double.parseDouble(side.getIncomeNumber()));
							mainT.setId(mainTask.getId());
							mainT.setTempId(67689);
							mTommorrowTask.add(mainT);
							break;
						}else{
							continue;
						}	
					}
				}
			}
		}
	}
	
	/**
	 * Lazily picks a task; still null when the list is empty.
	 */
	public MainTask getTask(){
		if(mCurMainTask==null){
			refreshCurTask();
		}
		return mCurMainTask;
	}
	/**
	 * Linear scan returning the first id match, or null; mMainTaskList must already be loaded.
	 */
	public MainTask getTaskById(String id){
		for(MainTask mainT:mMainTaskList){
		if(mainT.getId().equals(id)){
			return mainT;
		}
		}
		return null;
	}
	
	/**
	 * A later refreshCurTask advances from mCurTaskIndex, not from this task's position.
	 */
	public void setCurTask(MainTask task){
		mCurMainTask=task;
	}
	
	
	public Bitmap getCurTaskIcon(){
		return mCurTaskBitmap;
	}
	private MainTask mCurMainTask;
	
	private static final String SPF_TASK_INFO = "spf_task_info";
	
	private static final String SPF_TASK_KEY_CUR_TASK_INDEX = "spf_task_key_cur_task_index";
	private static final String SPF_TASK_KEY_LAST_REFRESH_TIME = "spf_task_key_last_refresh_time";
	
	private static final String SPF_TASK_KEY_CUR_TASK_ID = "spf_task_key_cur_task_id";
	

	
	private static final String SPF_TASK_KEY_TASK_NUM_FIRST = "spf_task_key_task_num_first";
	private static final String SPF_TASK_KEY_TASK_NUM_NORMAL = "spf_task_key_task_num_normal";
	private static final String SPF_TASK_KEY_TASK_NUM_AFTER = "spf_task_key_task_num_after";
	
	private static final String SPF_TASK_KEY_FIRST_INSTALL = "spf_task_key_first_install";
	private static final String SPF_TASK_KEY_TASK_LAST_INCOME_SUBMIT_TIME = "spf_task_key_task_last_income_submit_time";
	
	/**
	 * 3,600,000 ms, one hour between income submissions.
	 */
	private static final long SPAN_TIME_WITHOUT_SUBMIT_INCOME = 1 * 60 * 60 * 1000;
	public MainTask getNewHandTask(){
		return mNewHandTask;
	}
	/**
	 * The first call starts the tick counter. With no current task, the saved id's position is
	 * restored, and otherwise the saved index if it is in range. With one set, it advances
	 * round-robin: with a list of 4, index 3 becomes 4 and wraps to 0.
	 */
	public void refreshCurTask(){
		if(!isRunning){
		startRefresh();
		}
		if(mMainTaskList==null||mMainTaskList.size()==0){
			return;
		}
		SharedPreferences spf=mContext.getSharedPreferences(SPF_TASK_INFO, 0);
		
		if(mCurMainTask==null){
			mCurTaskIndex=0;
			String id=spf.getString(SPF_TASK_KEY_CUR_TASK_ID, "");
			int index=spf.getInt(SPF_TASK_KEY_CUR_TASK_INDEX,0);
			if(id!=null&&!id.equals("")){
				for(int i=0;i<mMainTaskList.size();i++){
					if(id.equals(mMainTaskList.get(i).getId())){
						mCurTaskIndex=i;
						// Forces the loop to end after the first match.
						i=mMainTaskList.size();
						
					}
				}
			}
			// An id found at position 0 also falls through to the saved index.
			if(mCurTaskIndex==0&&index<mMainTaskList.size()){
				mCurTaskIndex=index;
			}
		}else{
			mCurTaskIndex++;
			if(mCurTaskIndex>=mMainTaskList.size()){
				mCurTaskIndex=0;
				
			}
		}
		
		// The id and index are persisted so the choice survives a restart.
		mCurMainTask=mMainTaskList.get(mCurTaskIndex);
		//存储
		mCurTaskIncome=mCurMainTask.getMoney();
		Editor editor=spf.edit();
		editor.putString(SPF_TASK_KEY_CUR_TASK_ID, mCurMainTask.getId());
		editor.putInt(SPF_TASK_KEY_CUR_TASK_INDEX, mCurTaskIndex);
		editor.commit();

	}
	
	private void startRefresh(){
		isRunning=true;
		mRefreshTime=-1;
	}
	
	// Reports the unlock task as completed when online and it can still be done
	private void unLockEvent(){
		// It also needs an SSTaskListener; success calls taskFinished, and errors are dropped.
		if(NetWorkManager.getInstance(mContext).isConnect()&&mUnLockTask!=null&&mSSTaskListener!=null
				&&mUnLockTask.getSideTasks().size()>0){
			SideTask task=mUnLockTask.getSideTasks().get(0);
			if(task.canTodo(mContext)){
				IncomeManager.getInstance(mContext).requestCompletedTasks(task, new DataResponse<Boolean>() {
					@Override
					public void onSuccess(Boolean t) {
						mSSTaskListener.taskFinished();
					}

					@Override
					public void onErr(int status, String err) {
						
					}
				});
			}
		}
	}
	//基础功能
	private static final String SPF_TASK_PROGRESS="spf_task_progress";
	
	/**
	 * getTask receives the unlock task's first side task when it can be done; taskFinished follows
	 * a reported unlock completion.
	 */
	public interface SSTaskListener{
		void taskFinished();
		void getTask(SideTask sideTask);
	}
	public void setTaskListener(ITaskListener listener){
		taskHandle.setTaskListener(listener);
	}
	public void doTask(Context curContext){
		taskHandle.doTask(curContext);
	}
	private TaskHandle taskHandle;

	private SSTaskListener mSSTaskListener;
	
	/**
	 * Creates the TaskHandle if missing before restoring state into it.
	 */
	public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
		if (taskHandle == null)
			taskHandle = new TaskHandle(context);
		taskHandle.onRestoreInstanceState(context, savedInstanceState);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		taskHandle.onSaveInstanceState(savedInstanceState);
	}

	public void onResume(Context context) {
		TaskDuoMengWall.onResume(context);
		
		taskHandle.onResume();
	}

	public void onPause() {
		taskHandle.onPause();
	}
	
	private boolean isDUOMInstall(){
		return TaskDuoMengWall.isInstall();
	}
	
	public MainTask getCurFinishedtask(){
		return 	TaskPlatformManager.getInstance(mContext).getLastBanTask();
	}
	
	public void setCurFinishenTaskNull(){
		TaskPlatformManager.getInstance(mContext).setLastBanTask(null);
	}
	
	/**
	 * Default caps: 20 on the first day, 10 normally, and 5 when the list is shorter than the
	 * normal cap; preference keys override each.
	 */
	private final static int NUM_LIMITE_FIRST=20;
	private final static int NUM_LIMITE_NORMAL=10;
	private final static int NUM_LIMITE_AFTER=5;
	
	
	public boolean isDataLoaded(){
		return this.isDataLoaded;
	}
	
	public boolean isDataLoadOver(){
		return isTaskLoadOver;
	}

	/**
	 * Splits off sign tasks (current side type "20") and in-progress tasks (progress preference 1
	 * under the task id). It drops template 30 tasks whose app is found installed, and drops
	 * repeated package names, counting in-progress packages first. It then puts in-progress tasks
	 * back at the front and applies the count cap.
	 */
	private void taskfilter(){
		mSignTaskList=new ArrayList<MainTask>();
		List<MainTask> doingList=new ArrayList<MainTask>();
		List<MainTask> installedList=new ArrayList<MainTask>();
		SharedPreferences spf=mContext.getSharedPreferences(SPF_TASK_PROGRESS, 0);
		for(MainTask task:mMainTaskList){ 
				// The sign check runs first, so a sign task also marked in progress is treated
				// only as a sign task.
				if(task.getCurSideTask().getTaskTypeId().equals("20")){
					mSignTaskList.add(task);
					continue;
				}
			if(spf.getInt(task.getId(), 0)==1){
				doingList.add(task);
				continue;
			}
		}
		
		for(MainTask task:mSignTaskList){
			mMainTaskList.remove(task);
		}
		
		for(MainTask task:doingList){
			mMainTaskList.remove(task);
		}
		
		for(MainTask task:mMainTaskList){
			if(task.getTempId()==30){
				if(PackageRecordManager.getInstance(mContext).isInstalled(task.getPackageName())){
					installedList.add(task);
					MobclickOnce.onceEvent(mContext, mContext.getResources().getString(R.string(mContext,"app_installed_info_package")), task.getName());
					continue;
				}
				if(PackageRecordManager.getInstance(mContext).isFloadInstalled(task.getFileFilterRules())){
					MobclickOnce.onceEvent(mContext, mContext.getResources().getString(R.string(mContext,"app_installed_info_floder")), task.getName());
					installedList.add(task);
				}
			}
		}
		
		for(MainTask task:installedList){
			mMainTaskList.remove(task);
		}
		
		List<String> packageNameList=new ArrayList<String>();
		List<MainTask> needRemoveList=new ArrayList<MainTask>();
		for(MainTask task:doingList){
			packageNameList.add(task.getPackageName());
		}
		for(MainTask task:mMainTaskList){
			if(task.getPackageName()==null||task.getPackageName().equals("")){
				continue;
			}
			if(packageNameList.contains(task.getPackageName())){
				// Tasks pushed by HomeTaskTuis are kept even when their package repeats.
				if(!(task.getPushFactory() instanceof HomeTaskTuis))
					needRemoveList.add(task);
			}else{
				packageNameList.add(task.getPackageName());
			}
		}
		for(MainTask t:needRemoveList){
			mMainTaskList.remove(t);
		}
		// Each insert goes to index 0, so in-progress tasks end up reversed: A, B becomes B, A.
		for(MainTask t:doingList){
			mMainTaskList.add(0,t);
		}
		
		taskNumfilter();
	}
	
	
	/**
	 * Only tasks with filterStatus other than 1 count against the cap, and filterStatus 1 tasks
	 * always stay. Example on a later day: a list of 14 with 3 at status 1 and 2 finished today
	 * gives 14 ≥ 10, so the cap is 10 − 2 = 8; of the 11 capped tasks, 8 stay and 3 go.
	 */
	private void taskNumfilter(){
		int todayFinished=TaskPlatformManager.getInstance(mContext).getTodayFinishedTaskCount();	
		int taskNum;
		SharedPreferences infoSpf = mContext.getSharedPreferences(SPF_TASK_INFO, 0);
		if(installedDayCompute()==0){
			taskNum = infoSpf.getInt(SPF_TASK_KEY_TASK_NUM_FIRST, NUM_LIMITE_FIRST);
			taskNum=taskNum-todayFinished;
			// Recorded before clamping, so it can be negative.
			mTaskNumCurDay=taskNum;
			if(taskNum<0){
				taskNum=0;
			}
		
		}else{

			int taskNumNormal=infoSpf.getInt(SPF_TASK_KEY_TASK_NUM_NORMAL, NUM_LIMITE_NORMAL);
			int taskNumAfter=infoSpf.getInt(SPF_TASK_KEY_TASK_NUM_AFTER, NUM_LIMITE_AFTER);
			mTaskNumNormal=taskNumNormal;
			mTaskNumAfter=taskNumAfter;
			if(mMainTaskList.size()>=taskNumNormal){
				taskNum=taskNumNormal;
			}else{
				taskNum=taskNumAfter;
			}
			taskNum=taskNum-todayFinished;
			if(taskNum<0){
				taskNum=0;
			}
		}
		List<MainTask> resultList=new ArrayList<MainTask>();
		mNumLimiteRemoveTask=new ArrayList<MainTask>();
		int j=0;
		for(int i=0;i<mMainTaskList.size();i++){
			MainTask task=mMainTaskList.get(i);
			if(task.getFilterStatus()!=1){
				if(j<taskNum){
					j++;
					resultList.add(task);
				}else{
					mNumLimiteRemoveTask.add(task);
				}
			}else{
				resultList.add(task);
			}
		}
		for(MainTask task:mNumLimiteRemoveTask){
			mMainTaskList.remove(task);
		}
		// Sign tasks go back in at the end, outside the cap.
		for(MainTask task:mSignTaskList){
			mMainTaskList.add(task);
		}
	
	}
	private int mTaskNumCurDay;
	private int mTaskNumNormal;
	private int mTaskNumAfter;

	
	/**
	 * Whole days from the stored first-load day to MMData.getDataTime, with truncating division,
	 * so 36 hours gives 1; a missing preference or parse failure gives 0.
	 */
	private int installedDayCompute(){
			int installDay= mContext.getSharedPreferences(SPF_TASK_INFO, 0).getInt(SPF_TASK_KEY_FIRST_INSTALL, -1);
			int day =0;
			if(installDay==-1){
				day= 0;
			}else{
				try {
					SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd");
					Date installDate=formatter.parse(installDay+"");
					Date curDate=MMData.getDataTime(mContext);
					day=(int)((curDate.getTime()-installDate.getTime())/(1000*60*60*24));
				} catch (ParseException e) {
					day=0;
					e.printStackTrace();
				}
			}
			return day;
		}
	
	/**
	 * The outcome goes straight to the caller's response; no local state changes.
	 */
	public void taskFinished(final SideTask sideTask,final DataResponse<Boolean> response){
		
		IncomeManager.getInstance(mContext).requestCompletedTasks(sideTask,response);
		
	}
	
	public void setSideTask(SideTask task) {
		taskHandle.setSideTask(task);
	}

	public List<TaskStatusBean> getNeedSubmitIncomeTask() {
		return TaskFlowManager.getInstance(mContext).getNeedSubmitIncomeTask();
	}
	
	/**
	 * Throttled to once an hour. The timestamp is written before submitting, so a failed submit
	 * still waits the full hour; with no stored time the default 0 lets the first call through.
	 */
	public void submitIncome() {
		SharedPreferences infoSpf = mContext.getSharedPreferences(SPF_TASK_INFO, 0);
		long lastSubmitTime = infoSpf.getLong(SPF_TASK_KEY_TASK_LAST_INCOME_SUBMIT_TIME, 0);
		if (System.currentTimeMillis() - lastSubmitTime > SPAN_TIME_WITHOUT_SUBMIT_INCOME) {
			Editor editor = infoSpf.edit();
			editor.putLong(SPF_TASK_KEY_TASK_LAST_INCOME_SUBMIT_TIME, System.currentTimeMillis());
			editor.commit();
			TaskFlowManager.getInstance(mContext).submitIncomeTask(mContext);
		}
	}
}
