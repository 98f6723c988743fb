/*
 * Task source for the app's own home tasks. init loads the list through HomeTaskManager, drops
 * tasks whose temp id is TEMP_ID_ADWP and stores the rest as the data source, tagging each task
 * with this source. showTask reports a task view to the server with the task and user ids.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.IPromise;
import com.lf.mm.control.user.UserManager;
import com.mobi.tool.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeTaskTuis extends TuisFactory {
	private boolean isLoading;
	private HomeTaskManager taskManager;

	public HomeTaskTuis(Context context) {
		super(context);
		taskManager = HomeTaskManager.getInstance(context);
	}

	@Override
	public int getPriority() {
		// The priority is read from a string resource and parsed as an int, so a non-numeric value
		// throws NumberFormatException.
		String priority = getContext().getResources().getString(R.string(getContext(), "priority_home"));
		return Integer.parseInt(priority);
	}

	@Override
	public boolean isInstall() {
		return true;
	}

	@Override
	public List<MainTask> getDataSource() {
		return super.getDataSource();
	}

	@Override
	public void setDataSource(List<MainTask> dataSource) {
		// Each task is pointed back at this source before the base class stores the list and
		// registers its icons.
		if (dataSource != null)
			for (MainTask task : dataSource) {
				task.setPushFactory(this);
			}
		super.setDataSource(dataSource);
	}

	@Override
	public void init(Context activity,
			final IPromise<Boolean> promise) {
		// isLoading drops overlapping calls: a call made while a load is running returns at once,
		// and its promise is never answered.
		if (!isLoading) {
			isLoading = true;
			taskManager.requestTaskData(new DataResponse<List<MainTask>>() {

				@Override
				public void onSuccess(List<MainTask> t) {
					List<MainTask> data = new ArrayList<MainTask>();
					if (t != null && t.size() > 0) {
						data.addAll(t);
						// Matching tasks are collected first and removed after the loop, because
						// removing them inside the for-each would throw
						// ConcurrentModificationException.
						List<MainTask> needRemove=new ArrayList<MainTask>();
						for(MainTask main:data){
							if(main.getTempId()==MainTask.TEMP_ID_ADWP){
								needRemove.add(main);
							}
						}
						for(MainTask main:needRemove){
							data.remove(main);
						}
						
						setDataSource(data);
					} else {
						setDataSource(data);
					}
					// The data source is set in both branches before the promise resolves, so the
					// promise's handler sees the new list; a null or empty result stores an empty
					// list rather than null.
					promise.onSuccess(true);
					isLoading = false;
				}

				@Override
				public void onErr(int status, String err) {
					promise.onErr(status, err);
					isLoading = false;
				}
			});
		}
	}

	@Override
	public String getFactoryName() {
		return "LH";
	}

	@Override
	public void doTask(SideTask side) {

	}

	@Override
	public void showTask(SideTask side) {
		String task_id = side.getMainTask().getId();
		String user_id = UserManager.getInstance(getContext()).getUser()
				.getId();
		uploadTaskInfo(task_id,user_id);
	}

	private void uploadTaskInfo(String task_id, String user_id) {

		String url = HomeTaskUrl.UPLOAD_TASK_INFO;

		// Example: task "12" and user "7" give UPLOAD_TASK_INFO?task_id=12&appKey= followed by
		// LocalConsts.APP_KEY, then &user_id=7; the values are appended as they are.
		url = url + "?task_id=" + task_id;
		url = url + "&appKey=" + LocalConsts.APP_KEY;
		url = url + "&user_id=" + user_id;
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		// Tag and id both carry the current time in milliseconds, so repeated reports get distinct
		// ids; the response gets only ApiResponseInserter's own handling.
		task.mTag = "requestThirdTaskData" + System.currentTimeMillis();
		task.mId = "requestThirdTaskData" + System.currentTimeMillis();
		task.mUrl = url;
		DownloadCenter.getInstance(getContext()).start(task,
				new ApiResponseInserter() {

					@Override
					public void onSuccess(JSONObject t) {
						super.onSuccess(t);
					}

					@Override
					public void onErr(int status, String err) {
						super.onErr(status, err);
					}
				});
	}

}
