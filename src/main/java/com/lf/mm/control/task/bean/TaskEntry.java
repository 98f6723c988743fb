/*
 * Parses one server task entry. Entry reads the common fields, and this constructor reads the task
 * parameters with defaults and keeps the raw json so SideTask.toString can write it out and
 * SideTask(JSONObject) can rebuild the entry. TaskIntent turns the nested intent object into an
 * Intent plus a match string.
 */
package com.lf.mm.control.task.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lf.entry.Entry;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 服务器下发的子任务入口(主任务json中info数组的一项)。入口部分同Entry: id(子任务id), text, sub_text,
 * image_url; 意图 intent{action, package, class, data, match, extras{键: 字符串或整数}};
 * 任务参数: type_id, income_number, src_url, keywords, size, number, day_interval, task_time(秒),
 * task_alert, task_cfg, status, code_ver。
 */
public class TaskEntry extends Entry {
	private JSONObject json;
	private String typeId;
	private String incomeNumber;
	private String srcUrl;
	private String keywords;
	private String size;
	private int number;
	private int dayInterval;
	private int taskTime;
	private String taskAlert;
	private String taskCfg;
	private int status;
	private int codeVer;
	private TaskIntent intent;

	public TaskEntry(Context context, JSONObject json) {
		super(json);
		this.json = json;
		typeId = json.optString("type_id");
		// Defaults when keys are absent: income_number "0", number 1, status 1; other strings
		// become "" and other numbers 0.
		incomeNumber = json.optString("income_number", "0");
		srcUrl = json.optString("src_url");
		keywords = json.optString("keywords");
		size = json.optString("size");
		number = json.optInt("number", 1);
		dayInterval = json.optInt("day_interval");
		taskTime = json.optInt("task_time");
		taskAlert = json.optString("task_alert");
		taskCfg = json.optString("task_cfg");
		status = json.optInt("status", 1);
		codeVer = json.optInt("code_ver");
		// optJSONObject gives null when intent is missing, which yields an empty TaskIntent.
		intent = new TaskIntent(json.optJSONObject("intent"));
	}

	/**
	 * 入口意图, 多一个匹配方式(down/evaluate/share/web)
	 */
	public static class TaskIntent extends Intent {
		private String match;

		TaskIntent(JSONObject json) {
			// Without a json object every intent field stays unset and getMatch returns null.
			if (json == null)
				return;
			match = json.optString("match");
			// optString gives "" for absent keys, so these length checks skip them; the component
			// is set only when both package and class are present.
			if (json.optString("action").length() > 0)
				setAction(json.optString("action"));
			if (json.optString("package").length() > 0)
				setPackage(json.optString("package"));
			if (json.optString("package").length() > 0 && json.optString("class").length() > 0)
				setComponent(new ComponentName(json.optString("package"), json.optString("class")));
			if (json.optString("data").length() > 0)
				setData(Uri.parse(json.optString("data")));
			JSONObject extras = json.optJSONObject("extras");
			if (extras != null) {
				Iterator<String> keys = extras.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = extras.opt(key);
					// Integer values stay int extras; anything else, such as a boolean true or a
					// number too big for int, is stored as its string, "true" or the digits.
					if (value instanceof Integer)
						putExtra(key, (Integer) value);
					else
						putExtra(key, String.valueOf(value));
				}
			}
		}

		public String getMatch() {
			return match;
		}
	}

	/**
	 * Package-private so SideTask can write the raw entry json.
	 */
	JSONObject getJson() {
		return json;
	}

	public TaskIntent getIntent() {
		return intent;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getIncomeNumber() {
		return incomeNumber;
	}

	public String getSrcUrl() {
		return srcUrl;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getSize() {
		return size;
	}

	public int getNumber() {
		return number;
	}

	public int getDayInterval() {
		return dayInterval;
	}

	public int getTaskTime() {
		return taskTime;
	}

	public String getTaskAlert() {
		return taskAlert;
	}

	public String getTaskCfg() {
		return taskCfg;
	}

	public int getStatus() {
		return status;
	}

	public int getCodeVer() {
		return codeVer;
	}
}
