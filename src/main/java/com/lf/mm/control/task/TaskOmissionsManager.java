/*
 * Reports side tasks whose local check was cut off by the process ending. addSideTask records a
 * task both in memory and in SharedPreferences, and removeSideTask clears both. check reports
 * every stored task not added in this process as an analytics event, then deletes it.
 */
package com.lf.mm.control.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.lf.mm.control.task.bean.SideTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 漏单检查: 记下正在本地验证的子任务, 进程中断后留下的记录在check()时统计并清除
 */
public class TaskOmissionsManager {
	private static TaskOmissionsManager instance;
	private Context mContext;
	private SharedPreferences mSpf;
	/** 本进程中正在验证的任务 */
	private Set<String> mChecking = new HashSet<String>();

	private TaskOmissionsManager(Context context) {
		mContext = context.getApplicationContext();
		mSpf = mContext.getSharedPreferences("task_omissions", Context.MODE_PRIVATE);
	}

	public static synchronized TaskOmissionsManager getInstance(Context context) {
		if (instance == null)
			instance = new TaskOmissionsManager(context);
		return instance;
	}

	public synchronized void addSideTask(SideTask sideTask) {
		// The key is the main id and the task id joined by "_"; for example, main "12" and task
		// "3" give "12_3".
		String key = sideTask.getMainId() + "_" + sideTask.getId();
		mChecking.add(key);
		// commit writes synchronously, so the record is on disk when this method returns.
		mSpf.edit().putString(key, sideTask.toString()).commit();
	}

	public synchronized void removeSideTask(SideTask sideTask) {
		String key = sideTask.getMainId() + "_" + sideTask.getId();
		mChecking.remove(key);
		mSpf.edit().remove(key).commit();
	}

	/**
	 * 验证中被中断的任务记为漏单
	 */
	public synchronized void check() {
		for (Map.Entry<String, ?> entry : mSpf.getAll().entrySet()) {
			// Keys added in this process are still being checked and are not omissions.
			if (mChecking.contains(entry.getKey()))
				continue;
			try {
				SideTask sideTask = new SideTask(new JSONObject((String) entry.getValue()));
				MobclickAgent.onEvent(mContext, "task_omissions", sideTask.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The record is removed even when its json fails to parse, so a bad record is not
			// reported again.
			mSpf.edit().remove(entry.getKey()).commit();
		}
	}
}
