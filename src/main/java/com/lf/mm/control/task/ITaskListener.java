/*
 * Progress, finish and failure callbacks for running one SideTask, with a message on failure.
 */
package com.lf.mm.control.task;

import com.lf.mm.control.task.bean.SideTask;

/**
 * 子任务执行进度的监听
 */
public interface ITaskListener {
	void onProgress(SideTask task, int progress);

	void onFinished(SideTask task);

	void onFail(SideTask task, String msg);
}
