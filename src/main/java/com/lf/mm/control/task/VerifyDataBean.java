/*
 * One verification condition: obj holds what to match and status says whether it is met; toJson
 * and the JSON constructor round-trip both fields.
 */
package com.lf.mm.control.task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个验证条件(activity、短信、广播的匹配内容)及其状态: 0未满足, 1已满足
 */
public class VerifyDataBean {
	private String obj;
	private int status;

	public VerifyDataBean(String obj, int status) {
		this.obj = obj;
		this.status = status;
	}

	public VerifyDataBean(JSONObject json) throws JSONException {
		// getString and getInt throw JSONException when a key is missing or not convertible.
		obj = json.getString("obj");
		status = json.getInt("status");
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("obj", obj).put("status", status);
	}

	public String getObj() {
		return obj;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
