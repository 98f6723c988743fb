/*
 * Process-wide entry point for home task data, handing each network call to a HomeTaskImpl built
 * from the first context passed to getInstance. The main task list comes from two requests: first
 * the current user's finished-task records, then the list built from them. Each outcome goes to
 * the caller and also to one optional shared listener. Third-party tasks come from the
 * HomeTaskImpl cache when it holds data and are fetched otherwise; the remaining methods pass
 * their arguments straight to HomeTaskImpl.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.ThirdTask;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeTaskManager {
	private static HomeTaskManager instance;
	private Context context;
	private HomeTaskImpl homeTaskImpl;

	private HomeTaskManager(Context context) {
		homeTaskImpl = new HomeTaskImpl(context);
		this.context = context;
	}

	/**
	 * Lazily creates the single instance; later calls ignore their context argument, so the
	 * manager keeps whichever context reached it first.
	 */
	public final static HomeTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new HomeTaskManager(context);
		}
		return instance;
	}

	/**
	 * Two chained requests: finished-task data first, then the task list built from it. Either
	 * failure stops the chain. Each result goes to the caller first, then to the listener set in
	 * setHomeTaskLoadResponse.
	 */
	public void requestTaskData(final DataResponse<List<MainTask>> response) {
		// The user is read from UserManager here and again when the second request starts, so each
		// request uses whoever is logged in at that moment.
		homeTaskImpl.requestFinishedTaskData(UserManager.getInstance(context)
				.getUser(), new DataResponse<Map<String, Map<String, List<Long>>>>() {

			@Override
			public void onErr(int status, String err) {
				response.onErr(status, err);
				Log.i("ccc", "requestFinishedTaskData  err  " + err);
				if(mHomeTaskLoadresponse!=null)
					mHomeTaskLoadresponse.onErr(status, err);
			}

			@Override
			public void onSuccess(Map<String, Map<String, List<Long>>> t) {
				Log.i("ccc", "requestFinishedTaskData  onSuccess  ");
				homeTaskImpl.requestTaskData(UserManager.getInstance(context)
						.getUser(), t, new DataResponse<List<MainTask>>() {

					@Override
					public void onSuccess(List<MainTask> t) {
						response.onSuccess(t);
						Log.i("ccc", "homeTaskImpl  onSuccess  ");

						if (mHomeTaskLoadresponse != null) {
							// The listener gets its own copy of the list, and only when the list
							// has at least one task; a null or empty result reaches the caller but
							// not the listener.
							List<MainTask> data = new ArrayList<MainTask>();
							if (t != null && t.size() > 0) {
								data.addAll(t);
								mHomeTaskLoadresponse.onSuccess(data);
							}
						}
					}

					@Override
					public void onErr(int status, String err) {
						response.onErr(status, err);
						Log.i("ccc", "homeTaskImpl  err  " + err);
						if(mHomeTaskLoadresponse!=null){
							mHomeTaskLoadresponse.onErr(status, err);
						}
					}
				});
			}
		});
	}

	/**
	 * Single listener slot: setting a new one replaces the old, and setting null turns the extra
	 * notifications off.
	 */
	private DataResponse<List<MainTask>> mHomeTaskLoadresponse;

	public void setHomeTaskLoadResponse(
			DataResponse<List<MainTask>> response) {
		this.mHomeTaskLoadresponse = response;
	}

	/**
	 * 请求第三方任务的数据
	 * 
	 * @param response
	 */
	public void requestThirdTaskData(final DataResponse<List<ThirdTask>> response) {
		// A cached result is delivered through a post to the main looper, so in that case
		// onSuccess runs after this method returns; the cache is read again inside the runnable.
		if (getCacheThirdTaskData() == null) {
			homeTaskImpl.requestThirdTaskData(UserManager.getInstance(context)
					.getUser(), response);
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					response.onSuccess(getCacheThirdTaskData());
				}
			});

		}
	}

	public List<ThirdTask> getCacheThirdTaskData() {
		return homeTaskImpl.getCacheThirdTask();
	}

	/**
	 * 刷新任务的限制信息
	 * 
	 * @param user
	 * @param result
	 * @param response
	 */
	public void refreshLimitTask(ScreenUser user, List<MainTask> result, DataResponse<List<MainTask>> response) {
		homeTaskImpl.getTaskLimit(user, result, response);
	}

	public void uploadTaskImage(ScreenUser user, Bitmap image,
			String mainTaskId, String sideTaskId, DataResponse<Boolean> response) {
		homeTaskImpl.uploadImage(image, user, mainTaskId, sideTaskId,
				response);
	}

	/**
	 * 上传任务信息
	 * 
	 * @param user
	 * @param response
	 */
	public void uploadTaskInfo(ScreenUser user,
			DataResponse<List<MainTask>> response) {
		homeTaskImpl.getUploadTaskInfo(user, response);
	}
	/**
	 * 加载第三方任务数据，不需要处理返回值。
	 */
	public void initThirdTaskData() {
		// Fires the third-party request with callbacks that do nothing, so neither success nor
		// failure is reported anywhere.
		homeTaskImpl.requestThirdTaskData(UserManager.getInstance(context)
				.getUser(), new DataResponse<List<ThirdTask>>() {
			
			@Override
			public void onSuccess(List<ThirdTask> t) {
			}
			
			@Override
			public void onErr(int status, String err) {
			}
		});
	}
}
