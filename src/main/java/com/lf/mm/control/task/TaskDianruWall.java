/*
 * Wraps an offer wall SDK: each construction initializes the SDK with the current user's id, and
 * doTask opens the wall.
 */
package com.lf.mm.control.task;

import android.content.Context;
import android.os.Bundle;

import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.user.UserManager;
import com.yql.dr.sdk.DRSdk;

/***
 * 点入积分墙
 *
 */
public class TaskDianruWall extends ITaskApi {
	public TaskDianruWall(Context context) {
		super(context);
		// Runs on every construction, not just once, and needs a current user to exist.
		DRSdk.initialize(context, true, UserManager.getInstance(context).getUser().getId());
	}

	@Override
	public void setTaskListener(ITaskListener taskListener) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void doTask(Context curContext) {
		// Uses the constructor's context; curContext is ignored.
		DRSdk.showOfferWall(context, 1);
	}

	@Override
	@Deprecated
	public void onSaveInstanceState(Bundle savedInstanceState) {
		return;
	}

	@Override
	@Deprecated
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		return;

	}

	/**
	 * 判断是否为点入积分墙
	 * 
	 * @param sideTask
	 * @return
	 */
	public static boolean isDRWall(SideTask sideTask) {
		// Any exception along the way, such as a missing entry or intent, leaves the result false;
		// only the exact platform value dr returns true.
		boolean isDianru = false;
		try {
			String platform = sideTask.getEntry().getIntent().getStringExtra("platform");
			if ("dr".equals(platform))
				isDianru = true;
		} catch (Exception e) {

		}
		return isDianru;
	}
	/**
	 * 不存在返回false
	 * @return
	 */
	public static boolean isInstall(){
		boolean isInstall = false;
		try {
			
			// Looks the SDK class up by name, so the result is false when the SDK is not on the
			// classpath.
			Class.forName("com.yql.dr.sdk.DRSdk");
			isInstall = true;
		} catch (ClassNotFoundException e) {
		}
		return isInstall;
	}
}
