/*
 * Wall task source that, in addition to the base behavior, exposes a side task's status read
 * straight from the SideTask.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;

import com.lf.mm.control.task.bean.SideTask;

/**
 * [推送] 三有积分墙(DiyOfferWallManager)的任务源
 */
public class YouMiTaskTuis extends WallTaskTuis {

	public YouMiTaskTuis(Context context) {
		super(context, "aga.fdf.grd.os.df.DiyOfferWallManager", "priority_youmi", "YouMi");
	}

	/**
	 * 任务状态, -3为已完成
	 */
	public int getTaskStatus(SideTask side) {
		return side.getTaskStatus();
	}
}
