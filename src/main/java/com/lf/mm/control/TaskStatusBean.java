/*
 * Records one side task's progress in a form that goes to and from JSON. A bean is built either
 * from a SideTask, copying its ids, type, income and title, or from a stored JSONObject, and
 * beanToJSON writes it back under the same keys. Only the finished status and the posted-income
 * flag can change after construction.
 */
package com.lf.mm.control;

import com.lf.mm.control.task.bean.SideTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个子任务的完成状态(flow.json中的一项)
 */
public class TaskStatusBean {
	private String mMainTaskId;
	private String mSideTaskId;
	private String mTaskFrom;
	private String mTaskType;
	private int mTaskFinishedStatus;
	private boolean postIncomeSuccess;
	private String mIconUrl;
	private String mTaskIncome;
	private String mTaskName;

	/**
	 * A fresh bean starts with finished status 0 and the posted-income flag false.
	 */
	public TaskStatusBean(SideTask sideTask) {
		mMainTaskId = sideTask.getMainId();
		mSideTaskId = sideTask.getId();
		mTaskType = sideTask.getTaskTypeId();
		mTaskIncome = sideTask.getIncomeNumber();
		mTaskName = sideTask.getTitle();
		// Without a main task, source platform and icon stay null; beanToJSON then leaves those
		// keys out, since JSONObject.put with a null value removes the key, and reading back gives
		// empty strings.
		if (sideTask.getMainTask() != null) {
			mTaskFrom = sideTask.getMainTask().getPlatformName();
			mIconUrl = sideTask.getMainTask().getIcon();
		}
	}

	/**
	 * Only main_task_id and side_task_id are required and throw JSONException when missing; other
	 * absent keys fall back to an empty string, 0 or false.
	 */
	public TaskStatusBean(JSONObject json) throws JSONException {
		mMainTaskId = json.getString("main_task_id");
		mSideTaskId = json.getString("side_task_id");
		mTaskFrom = json.optString("task_from");
		mTaskType = json.optString("task_type");
		mTaskFinishedStatus = json.optInt("finished_status");
		postIncomeSuccess = json.optBoolean("post_income_success");
		mIconUrl = json.optString("icon_url");
		mTaskIncome = json.optString("task_income");
		mTaskName = json.optString("task_name");
	}

	public JSONObject beanToJSON() {
		JSONObject json = new JSONObject();
		try {
			// Keys must match those the JSON constructor reads, so a saved bean reads back with
			// the same values.
			json.put("main_task_id", mMainTaskId).put("side_task_id", mSideTaskId)
					.put("task_from", mTaskFrom).put("task_type", mTaskType)
					.put("finished_status", mTaskFinishedStatus)
					.put("post_income_success", postIncomeSuccess).put("icon_url", mIconUrl)
					.put("task_income", mTaskIncome).put("task_name", mTaskName);
		} catch (JSONException e) {
			// On failure the error is only logged and the partly filled object is still returned.
			e.printStackTrace();
		}
		return json;
	}

	public String getmMainTaskId() {
		return mMainTaskId;
	}

	public String getmSideTaskId() {
		return mSideTaskId;
	}

	public String getmTaskFrom() {
		return mTaskFrom;
	}

	public String getmTaskType() {
		return mTaskType;
	}

	public int getmTaskFinishedStatus() {
		return mTaskFinishedStatus;
	}

	public void setmTaskFinishedStatus(int mTaskFinishedStatus) {
		this.mTaskFinishedStatus = mTaskFinishedStatus;
	}

	public void setPostIncomeSuccess(boolean postIncomeSuccess) {
		this.postIncomeSuccess = postIncomeSuccess;
	}

	public String getmIconUrl() {
		return mIconUrl;
	}

	public String getmTaskIncome() {
		return mTaskIncome;
	}

	public String getmTaskName() {
		return mTaskName;
	}
}
