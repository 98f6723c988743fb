/*
 * Shows earning tasks as lock-screen posters. Tasks come from the shared TaskControlManager, and
 * taskToInformation turns each task that has a background image into an item with reward text. The
 * list reaches the load listener in three ways: onChange right after load starts a refresh, onLoad
 * when that refresh succeeds, and onChange again whenever one of two broadcasts arrives. show
 * finds the task behind an item and opens TaskActivity for it.
 */
package com.lf.moneylock.infomation.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lf.mm.activity.content.TaskActivity;
import com.lf.mm.control.ITaskLoadListener;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.data.LGlobalConsts;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationForLock;
import com.lf.moneylock.infomation.InformationPlatformInterface;

import java.util.ArrayList;
import java.util.List;

public class Official extends InformationPlatformInterface {
	private Context mContext;
	
	public Official(Context context) {
		super(context);
		mContext = context;
		
		IntentFilter mFilter = new IntentFilter();
    	mFilter.addAction("com.lf.linghua.task.finished.refresh");
    	mFilter.addAction(LGlobalConsts.BROADCAST_INCOME_ADD);
    	// mReceiver is a field initializer, which runs before this constructor body, so it is
    	// already set when it is registered here.
    	mContext.registerReceiver(mReceiver, mFilter);
	}


	@Override
	public String getPlatFormId() {
		return Official.class.getName();
	}

	@Override
	public void load(String mainTimeGroupId) {
		// Groups other than "task" get no reply at all.
		if ("task".equals(mainTimeGroupId)) {
			MyTaskLoadListener taskLoadListener = new MyTaskLoadListener();
			// Starts a task refresh whose success arrives at MyTaskLoadListener.onSuccess. The
			// list read on the next line is whatever the manager holds at this moment.
			TaskControlManager.getInstance(mContext).refreshTask(taskLoadListener);
			List<MainTask> mainTasks = TaskControlManager.getInstance(mContext).getTaskList();
			ArrayList<Information> informations = taskToInformation(mainTasks);
			if (getInformationLoadListener() != null) {
			getInformationLoadListener().onChange(getPlatFormId(), "task", informations);
			}
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Re-reads the manager's list on either registered broadcast and reports it as a
			// change to the "task" group; the intent's contents are not used.
			List<MainTask> mainTasks = TaskControlManager.getInstance(mContext).getTaskList();
			ArrayList<Information> informations = taskToInformation(mainTasks);
			if (getInformationLoadListener() != null) {
			getInformationLoadListener().onChange(getPlatFormId(), "task", informations);
			}
		}
		
	};
	
	/**
	 * Added tasks and failures are ignored, and only a success triggers a report.
	 */
	private class MyTaskLoadListener implements ITaskLoadListener {

		@Override
		public void taskAdd(List<MainTask> tasks) {
		}

		@Override
		public void onSuccess() {
			List<MainTask> mainTasks = TaskControlManager.getInstance(mContext).getTaskList();
			ArrayList<Information> informations = taskToInformation(mainTasks);
			if (getInformationLoadListener() != null) {
				getInformationLoadListener().onLoad(InformationLoadListener.STATUS_SUCCESS, getPlatFormId(), "task", informations);
			}
		}

		@Override
		public void onFail() {
		}
		
	}

	@Override
	public void show(Information information, Activity activity) {
		List<MainTask> mainTasks = TaskControlManager.getInstance(mContext).getTaskList();
		for (MainTask mainTask : mainTasks) {
			// Matches tasks by id. Only the first match is opened, and if nothing matches, nothing
			// happens.
			if (information.mId.equals(mainTask.getId())) {
				// The chosen task is stored as the manager's current task before TaskActivity
				// starts.
				TaskControlManager.getInstance(activity).setCurTask(mainTask);
				
				Intent i = new Intent(mContext, TaskActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("from", "lock");
				activity.startActivity(i);
				break;
			}
		}
		
	}

	@Override
	public String matchGroup(String mainTimeGroupId) {
		return null;
	}


	private ArrayList<Information> taskToInformation( List<MainTask> mainTasks ){
		ArrayList<Information> informations = new ArrayList<Information>();
		// A null task list yields an empty list rather than null.
		if (mainTasks != null) {
		for (MainTask mainTask : mainTasks) {
			// Tasks with a null or empty background image are skipped, because the poster url is
			// taken from it.
			if(mainTask.getBgImage() == null || "".equals(mainTask.getBgImage())){
				continue;
			}
			InformationForLock information = new InformationForLock();
			information.mId = mainTask.getId();
			information.mPlatformID = getPlatFormId();
			information.mPosterUrl = mainTask.getBgImage();
			information.mIconUrl = mainTask.getIcon();
			information.mTitle = mainTask.getName();
			information.mUnlockIconUrl = "res/ml_lock_left_download_icon";
			// Builds the reward text: money 5 gives "+5", any negative amount gives "+∞", and zero
			// gives an empty string.
			if (mainTask.getMoney() > 0) {
				information.mUnlockText = "+"+mainTask.getMoney();
			} else if (mainTask.getMoney() < 0) {
				information.mUnlockText = "+∞";
			} else {
				information.mUnlockText = "";
			}
			informations.add(information);
		}
		return informations;
		} else {
			return informations;
		}
	}


	@Override
	public void refresh(String mainTimeGroupId) {
	}
}
