/*
 * Process-wide map from id to TreeTask, created on first use.
 */
package com.lf.tool.TreeTask;

import java.util.HashMap;

/**
 * Registry of the TreeTasks by id, through which tasks find their front and foot tasks.
 */
public class TreeTaskManager {

	private static TreeTaskManager mInstance;
	private HashMap<String, TreeTask> mTasks = new HashMap<String, TreeTask>();

	public static TreeTaskManager getInstance() {
		if (mInstance == null) {
			mInstance = new TreeTaskManager();
		}
		return mInstance;
	}

	/**
	 * A task whose id is already held replaces the earlier one; a task with a null id is stored
	 * but getTreeTask never returns it.
	 */
	public void putTreeTask(TreeTask task) {
		mTasks.put(task.getId(), task);
	}

	TreeTask getTreeTask(String id) {
		return id == null ? null : mTasks.get(id);
	}
}
