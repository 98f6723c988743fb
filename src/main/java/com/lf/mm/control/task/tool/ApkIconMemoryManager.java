/*
 * Keeps an in-memory map from an app's package name to the icon of the task for that package,
 * shared through one lazily created instance.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;

import com.lf.mm.control.task.bean.MainTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务图标的登记: 按应用包名记下图标地址
 */
public class ApkIconMemoryManager {
	private static ApkIconMemoryManager instance;
	private Map<String, String> mIcons = new HashMap<String, String>();

	public static ApkIconMemoryManager getInstance(Context context) {
		if (instance == null)
			instance = new ApkIconMemoryManager();
		return instance;
	}

	public void addRecord(MainTask task) {
		// A later task with the same package name replaces the earlier icon, and nothing is
		// written to storage.
		mIcons.put(task.getPackageName(), task.getIcon());
	}
}
