/*
 * Wall task source with its own SDK class, priority resource and name, and no extra behavior.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;

/**
 * [推送] 万普积分墙(AppConnect)的任务源
 */
public class WapsTaskTuis extends WallTaskTuis {

	public WapsTaskTuis(Context context) {
		super(context, "com.lfwx.tools.AppConnect", "priority_waps", "Waps");
	}
}
