/*
 * Process-wide singleton, created lazily, that stores one listener and one side task through
 * setters, each call replacing the previous value.
 */
package com.lf.mm.control.task;

import android.content.Context;

import com.lf.mm.control.task.bean.SideTask;

public class DuoMengTaskListenerManager {

	private Context mContext;
	private static DuoMengTaskListenerManager mDuoMengTaskListenerManager;
	private ITaskListener mTaskListener;
	private SideTask mSideTask;
	
	private DuoMengTaskListenerManager(Context context){
		this.mContext = context;
	}
	
	public static DuoMengTaskListenerManager getInstance(Context context){
		// Creation is not synchronized, and the context of the first call is kept; contexts passed
		// on later calls are ignored.
		if(mDuoMengTaskListenerManager==null)
			mDuoMengTaskListenerManager = new DuoMengTaskListenerManager(context);
		return mDuoMengTaskListenerManager;
	}
	
	public void setITaskListener(ITaskListener iTaskListener){
		this.mTaskListener = iTaskListener;
	}
	public void setSideTask(SideTask sideTask){
		this.mSideTask = sideTask;
	}
	
}
