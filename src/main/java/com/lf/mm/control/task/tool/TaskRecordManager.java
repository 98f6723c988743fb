/*
 * Stores, per platform and main task, the time of the last recorded attempt in a private
 * preferences file reached through one shared instance.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.lf.mm.control.task.bean.SideTask;

/**
 * 第三方平台任务的尝试记录: 每个平台与主任务记下最后一次的时间
 */
public class TaskRecordManager {
	private static TaskRecordManager instance;
	private SharedPreferences mSpf;

	private TaskRecordManager(Context context) {
		mSpf = context.getApplicationContext().getSharedPreferences("task_record", Context.MODE_PRIVATE);
	}

	public static TaskRecordManager getInstance(Context context) {
		if (instance == null)
			instance = new TaskRecordManager(context);
		return instance;
	}

	public void addTaskRecord(String platform, SideTask sideTask) {
		// The key is platform_mainId, so platform P with main id 12 gives P_12. Each call
		// overwrites the time, so only the latest attempt is kept.
		mSpf.edit().putLong(platform + "_" + sideTask.getMainId(), System.currentTimeMillis()).commit();
	}
}
