/*
 * Holds one third-party task record read from a JSON object; the constructor reads the three
 * fields once and the getters only return them.
 */
package com.lf.mm.control.task.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器记录的第三方(积分墙)任务, getOtherTask的一项: platform_name, package_name, task_type。
 */
public class ThirdTask {
	private String platformName;
	private String packageName;
	private String taskType;

	/**
	 * All three keys are required: getString throws JSONException when any one is missing, so a
	 * partial record is never built.
	 */
	public ThirdTask(JSONObject json) throws JSONException {
		platformName = json.getString("platform_name");
		packageName = json.getString("package_name");
		taskType = json.getString("task_type");
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTaskType() {
		return taskType;
	}
}
