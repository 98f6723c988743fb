/*
 * Callback a screen implements to receive lists of MainTask and to learn whether loading
 * succeeded.
 */
package com.lf.mm.control;

import com.lf.mm.control.task.bean.MainTask;

import java.util.List;

/**
 * 界面对任务列表刷新的监听
 */
public interface ITaskLoadListener {
	void taskAdd(List<MainTask> list);

	void onSuccess();

	void onFail();
}
