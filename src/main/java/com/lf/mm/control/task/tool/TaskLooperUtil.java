/*
 * Watches the foreground app on a background thread and starts a registered side task when its app
 * comes to the front. Callers register tasks by package through setCurTask, and start launches one
 * polling thread. Every three seconds that thread reads the foreground package, and if it matches
 * a registered task whose package differs from the current task's, runs that task through
 * TaskControlManager. One lock guards the map and the current task between the callers and the
 * loop.
 */
package com.lf.mm.control.task.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.task.ITaskListener;
import com.lf.mm.control.task.bean.SideTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskLooperUtil implements Runnable {
	private static TaskLooperUtil instance;
	/**
	 * Held by setCurTask, removeCurTask and each polling pass, so the map and curTask cannot
	 * change partway through a pass.
	 */
	private Object setTaskAndCheckLock=new Object();
	
	private Context context;
	private Thread thread;
	private ActivityManager manager;
	private Map<String, SideTask> taskDataMap;

	private TaskLooperUtil(Context context) {
		super();
		this.context = context;
		manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		taskDataMap = new HashMap<String, SideTask>();
	}

	public static TaskLooperUtil getInstance(Context context) {
		if (instance == null)
			instance = new TaskLooperUtil(context);
		return instance;
	}

	public void start() {
		// Only the first call starts a thread; later calls do nothing, and nothing here stops the
		// thread once it runs.
		if (thread == null) {
			thread = new Thread(this, "TaskLooperUtil");
			thread.start();
		}
	}

	private String[] getTopAppPkg() {
		// From API 21 the system lists only this app's own processes, so the foreground app is the
		// one the accessibility service last saw (none without that permission); older versions
		// use the first running task's top activity. Both paths return an empty array when
		// nothing is found.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String pkg = CurPackageMsg.getInstance().getCurPackageName();
			if (pkg != null) {
				return new String[] { pkg };
			}
		} else {
			List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
			if (tasksInfo.size() > 0) {
				return new String[] { tasksInfo.get(0).topActivity.getPackageName() };
			}
		}
		return new String[] {};
	}

	private SideTask curTask;

	public void setCurTask(SideTask sideTask) {
		synchronized (setTaskAndCheckLock) {
			curTask = sideTask;
			// Registering a task also makes it current; a second task for the same package
			// replaces the first in the map.
			taskDataMap.put(sideTask.getAppPackage(), sideTask);
		}
	}
	
	public void removeCurTask(SideTask sideTask) {
		synchronized (setTaskAndCheckLock) {
			// Only the map entry is removed; curTask keeps its value.
			taskDataMap.remove(sideTask.getAppPackage());
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			synchronized (setTaskAndCheckLock) {
				String[] pkgs = getTopAppPkg();
				for (String pkg : pkgs) {
					if (taskDataMap.containsKey(pkg)) {
						boolean isCanLive=false;
						// Example: curTask is for package A; when A is on top nothing starts, and
						// when registered package B is on top, B's task goes to
						// TaskControlManager. curTask itself is not changed here.
						if (curTask == null)
							isCanLive=true;
						else {
							if (!curTask.getAppPackage().equals(pkg)) {
								isCanLive=true;
							}
						}
						if(isCanLive){
							SideTask doSideTask=taskDataMap.get(pkg);
							if(doSideTask!=null){
								TaskControlManager taskControlManager=TaskControlManager.getInstance(context);
								taskControlManager.setSideTask(doSideTask);
								taskControlManager.setTaskListener(new ITaskListener() {
									
									@Override
									public void onProgress(SideTask sideTask, int progress) {
										
									}
									
									@Override
									public void onFinished(SideTask sideTask) {
										
									}
									
									@Override
									public void onFail(SideTask sideTask, String err) {
										
									}
								});
								taskControlManager.doTask(context);
							}
						}
						
						// Stops at the first registered package found, whether or not a task was
						// started for it.
						break;
					}
				}
			}
		}
	}

}
