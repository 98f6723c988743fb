/*
 * Opens another offer wall SDK. The SDK is initialized at most once per process, tracked by a
 * static flag, and that first construction also starts a points query. doTask opens the wall only
 * after a points value has been cached in a static field, and only when the stored context is an
 * Activity.
 */
package com.lf.mm.control.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dow.android.DOW;
import cn.dow.android.listener.DataListener;

import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.IPromise;
import com.lf.mm.control.user.UserManager;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TaskDuoMengWall extends ITaskApi {
	private ITaskListener taskListener;
	/**
	 * Remaining points, total minus consumed, from the first successful query; -1 means not yet
	 * fetched.
	 */
	private static double initPoint = -1;
	private static boolean isInit;

	public static void init(Context context) {
	}
	

	public static void onResume(Context context) {

	}

	

	/**
	 * 判断是否为多盟积分墙
	 * 
	 * @param sideTask
	 * @return true 为多盟积分墙
	 */
	public static boolean isDMWall(SideTask sideTask) {
		boolean isDuoMeng = false;
		try {

			String platform = sideTask.getEntry().getIntent().getStringExtra("platform");
			// A missing or empty platform counts as this wall, so TaskHandle picks it ahead of the
			// other walls whenever the intent has no platform extra.
			if (null == platform || "".equals(platform)) {
				isDuoMeng = true;
			} else if ("duomeng".equals(platform)) {
				isDuoMeng = true;
			}
		} catch (Exception e) {
		}
		return isDuoMeng;
	}
	/**
	 * 不存在返回false
	 * @return
	 */
	public static boolean isInstall(){
		boolean isInstall = false;
		try {
			
			Class.forName("cn.dow.android.DOW");
			isInstall = true;
		} catch (ClassNotFoundException e) {
		}
		return isInstall;
	}
	public TaskDuoMengWall(Context context) {
		super(context);
		if (!isInit) {
			DOW.getInstance(context).init();
			beforeDoTaskInserter(new IPromise<Boolean>() {
				@Override
				public void onSuccess(Boolean t) {
				}

				@Override
				public void onErr(int code, String msg) {
				}
			});
			isInit = true;
		}
	}

	@Override
	public void doTask(Context curContext) {
		beforeDoTaskInserter(new IPromise<Boolean>() {
			@Override
			public void onSuccess(Boolean t) {
				// With a non-Activity context nothing is shown and no events are logged.
				if (context instanceof Activity) {
					DOW.getInstance(context).setUserId(UserManager.getInstance(context).getUser().getId());
					DOW.getInstance(context).show(context);
					MobclickAgent.onEvent(context, context.getString(R.string(context, "open_wall")));
					MobclickAgent.onEvent(context, context.getString(R.string(context, "open_integral_wall")), "多墙");
				}
			}
			@Override
			public void onErr(int err, String msg) {

			}
		});
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		return;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		return;

	}

	@Override
	public void setTaskListener(ITaskListener taskListener) {
		this.taskListener = taskListener;
	}

	class InnerPkgReceiver extends BroadcastReceiver {
		private List<String> installSet = new ArrayList<String>();

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A package data string such as package:com.example.app splits into two parts, and
				// the part after the colon is collected.
				String[] temp = intent.getDataString().split(":");
				installSet.add(temp[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void beforeDoTaskInserter(final IPromise<Boolean> promise) {
		// Until the first query returns, each call starts a new query; the error callback does not
		// notify the promise, so on failure the wall is not opened.
		if (initPoint == -1) {
			DOW.getInstance(context).checkPoints(new DataListener() {
				@Override
				public void onResponse(Object... point) {
					// Index 1 is the total and index 0 the consumed amount: 150.0 and 50.0 leave
					// 100.0.
					double totalPoint = (Double ) point[1];
					double consumPoint = (Double ) point[0];
					initPoint = totalPoint - consumPoint;
					promise.onSuccess(true);
				}
				@Override
				public void onError(String error) {
					
				}
			});
		} else {
			promise.onSuccess(true);
		}
	}


}
