package com.lf.mm.control.task.bean;

import android.content.Context;
import android.content.Intent;

import com.lf.entry.Entry;

import org.json.JSONObject;

/**
 * 服务器下发的子任务入口(主任务json中info数组的一项)。入口部分同Entry: id(子任务id), text, sub_text,
 * image_url, uri(意图uri, 如 "intent:#Intent;action=..;package=..;S.match=down;S.type=1;i.down_x=3;end"
 * 或网页地址); 任务参数: type_id, income, src_url, keywords, size, number, day_interval,
 * task_time(秒), task_alert, task_cfg, status, code_ver。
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
		incomeNumber = json.optString("income", "0");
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
		Intent parsed = new Intent();
		if (getUri().length() > 0) {
			try {
				parsed = Intent.parseUri(getUri(), Intent.URI_INTENT_SCHEME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		intent = new TaskIntent(parsed);
	}

	/**
	 * 入口意图, 多一个匹配方式(extra "match": down/evaluate/share/web)
	 */
	public static class TaskIntent extends Intent {

		TaskIntent(Intent o) {
			super(o);
		}

		public String getMatch() {
			return getStringExtra("match");
		}
	}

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
