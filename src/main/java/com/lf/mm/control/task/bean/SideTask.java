/*
 * One step of a main task, with the server entry it came from and its progress and completion
 * state. The JSON constructor reads back what toString writes, which lets TaskOmissionsManager
 * store a task in preferences. canTodo combines the finished flag with the last finish date and
 * dayInterval to decide whether the step is available now.
 */
package com.lf.mm.control.task.bean;

import android.content.Context;

import com.lf.controler.tools.ApkUtil;
import com.mobi.tool.MMData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子任务: 主任务中的一步(下载、体验、签到、分享...)。toString()写出的json可由SideTask(JSONObject)还原,
 * 主任务不随之保存。
 */
public class SideTask {
	private String id;
	private String mainId;
	/**
	 * Kept only in memory; getTag reads through it and returns null while it is unset.
	 */
	private MainTask mainTask;
	private TaskEntry entry;
	private String title;
	private String name;
	private String desc;
	private String jump;
	private String incomeNumber;
	private String downloadUrl;
	/**
	 * Package name used by isInstall and by TaskExtendedConditionManager to file verification
	 * data.
	 */
	private String appPackage;
	private String ver;
	private String size;
	private String taskTypeId;
	private long taskTime;
	private int taskStatus;
	private int taskProgress;
	private boolean finished;
	private int doNumber;
	private int number;
	/**
	 * Days required between finishes, checked by canTodo.
	 */
	private int dayInterval;
	private String taskCfg;
	private String taskTip;
	private String imageUrl;
	private String keyWords;
	private String customToastErr;
	private boolean homeTask;
	/**
	 * The finish moment; getLastFinishTime reduces it to a day, and canTodo compares days.
	 */
	private Date lastFinishTime;

	/**
	 * Leaves every field at its default, for callers to fill through setters.
	 */
	public SideTask() {
	}

	/**
	 * 复制全部字段
	 */
	public SideTask(SideTask o) {
		// Copies field by field: mainTask, entry and lastFinishTime references are shared with the
		// source, so changing one of those objects shows in both tasks.
		id = o.id;
		mainId = o.mainId;
		mainTask = o.mainTask;
		entry = o.entry;
		title = o.title;
		name = o.name;
		desc = o.desc;
		jump = o.jump;
		incomeNumber = o.incomeNumber;
		downloadUrl = o.downloadUrl;
		appPackage = o.appPackage;
		ver = o.ver;
		size = o.size;
		taskTypeId = o.taskTypeId;
		taskTime = o.taskTime;
		taskStatus = o.taskStatus;
		taskProgress = o.taskProgress;
		finished = o.finished;
		doNumber = o.doNumber;
		number = o.number;
		dayInterval = o.dayInterval;
		taskCfg = o.taskCfg;
		taskTip = o.taskTip;
		imageUrl = o.imageUrl;
		keyWords = o.keyWords;
		customToastErr = o.customToastErr;
		homeTask = o.homeTask;
		lastFinishTime = o.lastFinishTime;
	}

	/**
	 * 由toString()的json还原
	 */
	public SideTask(JSONObject json) throws JSONException {
		// optString with a null fallback keeps absent text fields null, matching toString, which
		// leaves null fields out.
		id = json.optString("id", null);
		mainId = json.optString("main_id", null);
		title = json.optString("title", null);
		name = json.optString("name", null);
		desc = json.optString("desc", null);
		jump = json.optString("jump", null);
		incomeNumber = json.optString("income", null);
		downloadUrl = json.optString("download_url", null);
		appPackage = json.optString("package", null);
		ver = json.optString("ver", null);
		size = json.optString("size", null);
		taskTypeId = json.optString("type_id", null);
		// Missing numbers and flags come back as 0 or false.
		taskTime = json.optLong("task_time");
		taskStatus = json.optInt("task_status");
		finished = json.optBoolean("finished");
		doNumber = json.optInt("do_number");
		number = json.optInt("number");
		dayInterval = json.optInt("day_interval");
		taskCfg = json.optString("task_cfg", null);
		taskTip = json.optString("task_tip", null);
		imageUrl = json.optString("image_url", null);
		customToastErr = json.optString("toast_err", null);
		homeTask = json.optBoolean("home_task");
		// has() is checked first because getLong throws when the key is absent; the value is epoch
		// milliseconds, as toString writes it.
		if (json.has("last_finish_time"))
			lastFinishTime = new Date(json.getLong("last_finish_time"));
		if (json.has("entry"))
			entry = new TaskEntry(null, json.getJSONObject("entry"));
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// Android's JSONObject.put removes the key for a null value, so null fields are absent
			// from the output.
			json.put("id", id).put("main_id", mainId).put("title", title).put("name", name)
					.put("desc", desc).put("jump", jump).put("income", incomeNumber)
					.put("download_url", downloadUrl).put("package", appPackage).put("ver", ver)
					.put("size", size).put("type_id", taskTypeId).put("task_time", taskTime)
					.put("task_status", taskStatus).put("finished", finished)
					.put("do_number", doNumber).put("number", number)
					.put("day_interval", dayInterval).put("task_cfg", taskCfg)
					.put("task_tip", taskTip).put("image_url", imageUrl)
					.put("toast_err", customToastErr).put("home_task", homeTask);
			if (lastFinishTime != null)
				json.put("last_finish_time", lastFinishTime.getTime());
			if (entry != null)
				json.put("entry", entry.getJson());
		} catch (JSONException e) {
			// After a JSONException the json built so far is still returned.
			e.printStackTrace();
		}
		// This string is the preferences value written by TaskOmissionsManager.addSideTask.
		return json.toString();
	}

	/**
	 * 应用是否已安装
	 */
	public boolean isInstall(Context context) {
		return ApkUtil.isInstall(context, appPackage);
	}

	/**
	 * 现在能否做: 未完成, 且距上次完成已过dayInterval天
	 */
	public boolean canTodo(Context context) {
		// A finished task is never available again here.
		if (finished)
			return false;
		String last = getLastFinishTime();
		// A task that was never finished is available at once.
		if (last == null)
			return true;
		// Compares MMData.computeDay's count for the last finish date against dayInterval; with
		// dayInterval 1, a count of 0 blocks the task and a count of 1 allows it.
		return MMData.computeDay(context, last, "yyyy/MM/dd") >= dayInterval;
	}

	/**
	 * 最后完成日期 "yyyy/MM/dd", 从未完成为null
	 */
	public String getLastFinishTime() {
		if (lastFinishTime == null)
			return null;
		// The time of day is dropped, using the default time zone.
		return new SimpleDateFormat("yyyy/MM/dd").format(lastFinishTime);
	}

	public void setLastFinishTime(Date lastFinishTime) {
		this.lastFinishTime = lastFinishTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public MainTask getMainTask() {
		return mainTask;
	}

	public void setMainTask(MainTask mainTask) {
		this.mainTask = mainTask;
	}

	public TaskEntry getEntry() {
		return entry;
	}

	public void setEntry(TaskEntry entry) {
		this.entry = entry;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getJump() {
		return jump;
	}

	public void setJump(String jump) {
		this.jump = jump;
	}

	public String getIncomeNumber() {
		return incomeNumber;
	}

	public void setIncomeNumber(String incomeNumber) {
		this.incomeNumber = incomeNumber;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTaskTypeId() {
		return taskTypeId;
	}

	public void setTaskTypeId(String taskTypeId) {
		this.taskTypeId = taskTypeId;
	}

	public long getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(long taskTime) {
		this.taskTime = taskTime;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public void setTaskProgress(int taskProgress) {
		this.taskProgress = taskProgress;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public int getDoNumber() {
		return doNumber;
	}

	public void setDoNumber(int doNumber) {
		this.doNumber = doNumber;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getDayInterval() {
		return dayInterval;
	}

	public void setDayInterval(int dayInterval) {
		this.dayInterval = dayInterval;
	}

	public String getTaskCfg() {
		return taskCfg;
	}

	public void setTaskCfg(String taskCfg) {
		this.taskCfg = taskCfg;
	}

	public String getTaskTip() {
		return taskTip;
	}

	public void setTaskTip(String taskTip) {
		this.taskTip = taskTip;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public String getCustomToastErr() {
		return customToastErr;
	}

	public void setCustomToastErr(String customToastErr) {
		this.customToastErr = customToastErr;
	}

	/**
	 * 自定义提示, 与自定义错误提示同源(toast_err)
	 */
	public String getCustomToastTip() {
		// setCustomToastErr is the only way to change this value.
		return customToastErr;
	}

	public boolean isHomeTask() {
		return homeTask;
	}

	public void setHomeTask(boolean homeTask) {
		this.homeTask = homeTask;
	}

	/**
	 * 平台数据(三有的广告对象、点乐的任务列表类型), 取自主任务
	 */
	public Object getTag() {
		// Null when no main task is attached, as after restoring from json.
		return mainTask == null ? null : mainTask.getTag();
	}
}
