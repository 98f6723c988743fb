/*
 * Base for wall task sources: each subclass passes an SDK class name, a priority resource name and
 * a factory name, and gets presence, priority and name from them. init always hands TuisFactory an
 * empty list and succeeds at once, and doTask and showTask do nothing unless overridden.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;

import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.IPromise;
import com.mobi.tool.R;

import java.util.ArrayList;

/**
 * [推送] 积分墙的任务源: SDK存在即视为已安装; 墙里的任务不转换成本地任务, 数据源为空
 */
public abstract class WallTaskTuis extends TuisFactory {

	private String mSdkClass;
	private String mPriorityName;
	private String mFactoryName;

	public WallTaskTuis(Context context, String sdkClass, String priorityName, String factoryName) {
		super(context);
		mSdkClass = sdkClass;
		mPriorityName = priorityName;
		mFactoryName = factoryName;
	}

	@Override
	public int getPriority() {
		// The named resource must hold a plain integer, or parseInt throws NumberFormatException.
		return Integer.parseInt(getContext().getResources().getString(R.string(getContext(), mPriorityName)));
	}

	@Override
	public boolean isInstall() {
		try {
			// Loading the class by name tells whether the SDK is packaged in the app without
			// referring to it directly.
			Class.forName(mSdkClass);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@Override
	public void init(Context activity, IPromise<Boolean> promise) {
		setDataSource(new ArrayList<MainTask>());
		promise.onSuccess(true);
	}

	@Override
	public String getFactoryName() {
		return mFactoryName;
	}

	@Override
	public void doTask(SideTask side) {
	}

	@Override
	public void showTask(SideTask sideTask) {
	}
}
