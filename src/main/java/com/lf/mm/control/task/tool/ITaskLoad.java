/*
 * Callbacks that report progress while tasks load from several platforms; each task list arrives
 * together with the TuisFactory that produced it.
 */
package com.lf.mm.control.task.tool;

import com.lf.mm.control.task.bean.MainTask;

import java.util.List;

/**
 * 各任务平台加载的监听
 */
public interface ITaskLoad {
	void onStart();

	/** 第一个平台的任务到达 */
	void onPlatformGetTask(TuisFactory tuis, List<MainTask> tasks);

	/** 之后平台的任务到达 */
	void onPlatformTaskAdded(TuisFactory tuis, List<MainTask> tasks);

	void onLoading();

	void onSuccess();

	void onErr(String msg);
}
