/*
 * Base class for the task fragments. Once the host activity exists, it reads the current main task
 * from TaskControlManager and keeps that task's first unfinished side task. If there is no task,
 * it closes the activity. The listener callbacks do nothing here, and TaskActivity compares
 * getMainTask ids to decide whether to replace the fragment.
 */
package com.lf.mm.activity.content;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.task.ITaskListener;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;

import java.util.List;

/**
 * 对应任务支线
 * 
 */
public abstract class TaskFragmentBase extends Fragment implements ITaskListener {

	private MainTask mMainTask;

	private SideTask mCurSideTask;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainTask = TaskControlManager.getInstance(getActivity()).getTask();
		if (mMainTask != null) {
			List<SideTask> sideTaskList = mMainTask.getSideTasks();
			// mCurSideTask stays null if every side task is already finished.
			for (int i = 0; i < sideTaskList.size(); i++) {
				SideTask side = sideTaskList.get(i);
				if (!side.isFinished()) {
					mCurSideTask = side;
					break;
				}
			}
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onProgress(SideTask task, int progress) {

	}

	@Override
	public void onFinished(SideTask task) {

	}

	@Override
	public void onFail(SideTask sideTask, String msg) {

	}

	public MainTask getMainTask() {
		return mMainTask;
	}

	public SideTask getCurSideTask() {
		return mCurSideTask;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

}
