/*
 * Wraps the ZY offer-wall SDK as a task. The constructor initialises the SDK with a key from
 * string resources and the current user's id, and doTask opens the SDK's ad list. Static helpers
 * tell whether a side task targets this wall and whether the SDK class exists at runtime. The
 * lifecycle hooks are empty.
 */
package com.lf.mm.control.task;

import android.content.Context;
import android.os.Bundle;

import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.user.UserManager;
import com.mobi.tool.R;
import com.zy.phone.SDKInit;

/**
 * ZY 积分墙任务
 */
public class TaskZYiWall extends ITaskApi {
	
	public TaskZYiWall(Context context) {
		super(context);
		String adpCode = context.getResources().getString(R.string(context, "ssmm_ad_key_zy"));  
		SDKInit.initAd(context, adpCode, UserManager.getInstance(context).getUser().getUserId());
	}

	@Override
	public void doTask(Context curContext) {
		SDKInit.initAdList(curContext);
	}
	
	/**
	 * 是否为ZY积分墙任务
	 */
	public static boolean isZYWall(SideTask sideTask) {
		// Any exception along the entry and intent chain counts as not a ZY task.
		try {
			String platform = sideTask.getEntry().getIntent().getStringExtra("platform");
			if("zy".equals(platform)) {
				return true;
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public static boolean isInstall() {
		try {
			// Probing the SDK class by name turns its absence into false rather than a crash.
			Class.forName("com.zy.phone.AdInterface");
			return true;
		} catch (Exception e) {
		}
		
		return false;
	}

	@Override
	@Deprecated
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	@Deprecated
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * The listener is discarded, so nothing is reported from here.
	 */
	@Override
	public void setTaskListener(ITaskListener taskListener) {
	}
	
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}
}
