/*
 * Builds and tracks the TaskVerifyData that checks a side task's extra conditions.
 * createBySideTask makes the data and, when it has broadcast conditions, registers a receiver on
 * the application context that marks matching conditions as met. saveTaskVerifyData files the data
 * by app package. release must be called afterwards to free the data and unregister its receiver.
 */
package com.lf.mm.control.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lf.mm.control.task.bean.SideTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务扩展验证条件的登记处: 按应用包名保存验证数据, 并替它接收配置的广播
 */
public class TaskExtendedConditionManager {
	private static TaskExtendedConditionManager instance;
	private Context mContext;
	private Map<String, TaskVerifyData> mVerifyDatas = new HashMap<String, TaskVerifyData>();
	private Map<TaskVerifyData, BroadcastReceiver> mReceivers = new HashMap<TaskVerifyData, BroadcastReceiver>();

	private TaskExtendedConditionManager(Context context) {
		// The application context outlives any activity, so receivers registered through it stay
		// valid until release.
		mContext = context.getApplicationContext();
	}

	public static TaskExtendedConditionManager getInstance(Context context) {
		if (instance == null)
			instance = new TaskExtendedConditionManager(context);
		return instance;
	}

	/**
	 * 由子任务的配置建立验证数据, 有广播条件时开始接收这些广播
	 */
	public synchronized TaskVerifyData createBySideTask(SideTask sideTask) {
		final TaskVerifyData data = new TaskVerifyData(mContext, sideTask);
		data.setSideTask(sideTask);
		if (data.getBroadcastCondition().size() > 0) {
			IntentFilter filter = new IntentFilter();
			for (VerifyDataBean bean : data.getBroadcastCondition())
				filter.addAction(bean.getObj());
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					for (VerifyDataBean bean : data.getBroadcastCondition()) {
						// A condition's obj holds the broadcast action; a match sets its status to
						// 1, meaning met.
						if (bean.getObj().equals(intent.getAction()))
							bean.setStatus(1);
					}
				}
			};
			mContext.registerReceiver(receiver, filter);
			// Keyed by the data object so release can find and unregister this receiver.
			mReceivers.put(data, receiver);
		}
		return data;
	}

	public boolean checkTaskVerifyData(SideTask sideTask, TaskVerifyData data) {
		return data.checkAll();
	}

	public synchronized void saveTaskVerifyData(String appPackage, TaskVerifyData data) {
		mVerifyDatas.put(appPackage, data);
	}

	public synchronized void release(SideTask sideTask, TaskVerifyData data) {
		data.release();
		// The entry is removed only if the package still maps to this same object, so newer data
		// saved for the package is kept.
		if (mVerifyDatas.get(sideTask.getAppPackage()) == data)
			mVerifyDatas.remove(sideTask.getAppPackage());
		BroadcastReceiver receiver = mReceivers.remove(data);
		if (receiver != null)
			mContext.unregisterReceiver(receiver);
	}
}
