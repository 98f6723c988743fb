/*
 * Hands a third-party side task to its main task's push factory, and forwards the listener only
 * when that factory is a DianRTaskTuis.
 */
package com.lf.mm.control.task;

import android.content.Context;
import android.os.Bundle;

import com.lf.mm.control.task.tool.DianRTaskTuis;
import com.lf.mm.control.task.tool.TuisFactory;

public class TaskThird extends ITaskApi{
	

	public TaskThird(Context context) {
		super(context);
		
	}
	

	@Override
	public void doTask(Context curContext) {
		// With no side task set, doTask does nothing.
		if(sideTask!=null){
			sideTask.getMainTask().getPushFactory().doTask(sideTask);
		}
			
	}
	
	@Override
	@Deprecated
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	@Override
	@Deprecated
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void setTaskListener(ITaskListener taskListener) {
		// Needs setSideTask to have run first. For factory types other than DianRTaskTuis, the
		// listener is dropped.
		TuisFactory tuis = sideTask.getMainTask().getPushFactory();
		if(tuis instanceof DianRTaskTuis){
			DianRTaskTuis dianruTuis = (DianRTaskTuis) tuis;
			dianruTuis.setTaskListener(taskListener);
		}
		
	}

}
