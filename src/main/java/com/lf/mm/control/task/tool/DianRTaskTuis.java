/*
 * Wall task source that, in addition to the base behavior, opens the SDK's offer wall when a task
 * is started.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;

import com.lf.mm.control.task.ITaskListener;
import com.lf.mm.control.task.bean.SideTask;
import com.yql.dr.sdk.DRSdk;

/**
 * [推送] 点入积分墙(DRSdk)的任务源, 任务id前缀dianru_; 第三方任务在点入墙中完成
 */
public class DianRTaskTuis extends WallTaskTuis {

	public DianRTaskTuis(Context context) {
		super(context, "com.yql.dr.sdk.DRSdk", "priority_dianru", "DianRu");
	}

	private ITaskListener taskListener;

	public void setTaskListener(ITaskListener taskListener) {
		this.taskListener = taskListener;
	}

	/**
	 * 打开点入墙做任务, 完成由服务器推送的收益消息通知
	 */
	@Override
	public void doTask(SideTask side) {
		// The side task passed in is ignored, so every call opens the same wall.
		DRSdk.showOfferWall(getContext(), 1);
	}
}
