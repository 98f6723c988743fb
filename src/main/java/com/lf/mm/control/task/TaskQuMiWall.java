/*
 * Shows a points offer wall from an external SDK as a task. The constructor initialises
 * QSdkManager with fixed ids and preloads its offer ads, and doTask opens the wall with a
 * QuMiListener. The static helpers let callers pick such tasks by their "platform" extra and
 * confirm the SDK classes are present first.
 */
package com.lf.mm.control.task;

import android.content.Context;
import android.os.Bundle;

import com.lf.mm.control.task.bean.SideTask;
import com.newqm.pointwall.QEarnNotifier;
import com.newqm.pointwall.QSdkManager;

public class TaskQuMiWall extends ITaskApi {

	private QuMiListener mQuMiListener;

	@Override
	public void doTask(Context curContext) {
		QSdkManager.getsdkInstance().showOffers(mQuMiListener);
	}

	@Override
	public void setTaskListener(ITaskListener taskListener) {
		
	}

	public TaskQuMiWall(Context context) {
		super(context);
		String pid = "YOUR_QUMI_PID";
		String aid = "YOUR_QUMI_AID";
		QSdkManager.init(context, pid, aid);
		QSdkManager.getsdkInstance(context).initOfferAd(context);
		mQuMiListener = new QuMiListener();

	}

	/**
	 * Any exception while reading the extra, such as a missing entry or intent, yields false.
	 */
	static public boolean isQMWall(SideTask sideTask) {
		boolean isQuMi = false;
		try {
			String platform = sideTask.getEntry().getIntent().getStringExtra("platform");
			if(("qumi").equals(platform)){
				isQuMi = true;
			}
		} catch (Exception e) {

		}
		return isQuMi;
	}
	
	/**
	 * Probes for an SDK class by name, so the wall is used only when the library is on the
	 * classpath.
	 */
	static public boolean isInstall(){
		try {
		    Class.forName("com.newqm.pointwall.QEarnNotifier");
		    return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
		
	}

	class QuMiListener implements QEarnNotifier {

		@Override
		public void earnedPoints(int offerId, int pointEarned) {
		}

		@Override
		public void getPoints(int pointTotal) {
		}

		@Override
		public void getPointsFailed(String error) {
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

}
