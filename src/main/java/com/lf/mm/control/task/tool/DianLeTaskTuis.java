/*
 * Wall task source tied to the SDK class passed to WallTaskTuis; it adds no behavior of its own.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;

/**
 * [推送] 点乐积分墙(DevInit)的任务源, 任务id前缀dianle_
 */
public class DianLeTaskTuis extends WallTaskTuis {

	public DianLeTaskTuis(Context context) {
		super(context, "com.hualfling.DevInit", "priority_dianle", "DianLe");
	}
}
