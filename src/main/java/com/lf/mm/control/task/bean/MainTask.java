/*
 * Models one main task and its ordered sub-tasks. It is built either empty, through the
 * no-argument constructor and setters, or from a task JSON object plus a map of completion
 * timestamps keyed by sub-task id. The JSON constructor turns each usable entry of the "info"
 * array into a SideTask through TaskEntry, gathers folder filter rules and marks completion from
 * the timestamps. isNeed later removes sub-tasks that cannot run on this device from the shared
 * sideTasks list, so isFinished and getCurSideTask called afterwards see only the remaining ones.
 */
package com.lf.mm.control.task.bean;

import android.content.Context;

import com.lf.controler.tools.ApkUtil;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.task.ApkUrlDownload;
import com.lf.mm.control.task.ITaskApi;
import com.lf.mm.control.task.TaskDianruWall;
import com.lf.mm.control.task.TaskDuoMengWall;
import com.lf.mm.control.task.TaskPraise;
import com.lf.mm.control.task.TaskQuMiWall;
import com.lf.mm.control.task.TaskShare;
import com.lf.mm.control.task.TaskWapsWall;
import com.lf.mm.control.task.TaskZYiWall;
import com.lf.mm.control.task.tool.CPCTaskTuis;
import com.lf.mm.control.task.tool.DianLeTaskTuis;
import com.lf.mm.control.task.tool.DuoMengTaskTuis;
import com.lf.mm.control.task.tool.HomeTaskTuis;
import com.lf.mm.control.task.tool.TaskPlatformManager;
import com.lf.mm.control.task.tool.TuisFactory;
import com.lf.mm.control.task.tool.WapsTaskTuis;
import com.lf.mm.control.task.tool.YouMiTaskTuis;
import com.lf.mm.control.tool.DateUtil;
import com.mobi.tool.MMData;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTask implements Serializable {
	private static final long serialVersionUID = 7544995861094553652L;

	private String name;

	/**
	 * Values for filterStatus, which is read from "filter_status" when that key exists; otherwise
	 * the field stays 0, equal to FILTER_STATUS_YES.
	 */
	public static final int FILTER_STATUS_YES = 0;
	public static final int FILTER_STATUS_NO = 1;

	/** 插屏广告 */
	public static final int TEMP_ID_AD = 30;
	/** 插屏应用推荐广告 */
	public static final int TEMP_ID_ADWP = 70;
	/** 锁屏广告 */
	public static final int TEMP_ID_LOCK = 50;
	/** 新手任务 */
	public static final int TEMP_ID_NEWHAND = 20;
	/** 新手任务: 绑定手机 */
	public static final int TEMP_ID_NEWHAND_BINDPHONE = 21;

	/** 新手任务: 邀请 */
	public static final int TEMP_ID_NEWHAND_INVITE = 23;

	/** 新手任务: 绑定邀请码 */
	public static final int TEMP_ID_NEWHAND_BINDINVITECODE = 22;

	public static final int TEMP_ID_WALL = 60;
	public static final int TEMP_ID_WEB = 40;
	public static final int TEMP_TOMORROW_SIGN = 67689;// 明日签到
	public static final int TEMP_ID_UPLOAD = 80;
	public static final int TEMP_ID_SHARE = 90;
	public static final int TEMP_ID_PRAISE = 100;

	/**
	 * 广告平台
	 */
	public static final String PLATFORM_HOME = "自家";
	public static final String PLATFORM_DIANLE = "点乐";
	public static final String PLATFORM_THIRD_U = "三有";
	public static final String PLATFORM_WAPS = "万普";
	public static final String PLATFORM_DUOMENG = "多盟";
	public static final String PLATFORM_CPC = "晒铂"; // Cpc

	private String id;
	private String icon;
	private double money;
	private String bgImage;
	private String details;
	private String platformName;
	private String packageName;
	private int filterStatus;
	private boolean isExpire;
	/**
	 * Changed only through setPushFactory, which also derives platformName from the factory's
	 * class.
	 */
	private TuisFactory pushFactory;

	private Object tag;
	private List<SideTask> sideTasks;
	private List<String> infoImages;
	/**
	 * Folder filter rules collected from every kept sub-task's "folder_filter" extra, each rule
	 * stored once.
	 */
	private List<String> fileFilterRules;

	/**
	 * 模板ID
	 * */
	private int tempId;

	/**
	 * 广告id
	 * */
	private String ad_id;

	/**
	 * 是否是内置任务
	 * */
	private boolean isHomeTask;

	/**
	 * 主任务的json
	 * */
	private JSONObject mainTaskJson;

	/** 是否隐藏 */
	private boolean isHide;

	public TuisFactory getPushFactory() {
		return pushFactory;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public double getMoney() {
		return money;
	}

	public String getBgImage() {
		return bgImage;
	}

	public String getDetails() {
		return details;
	}

	public List<SideTask> getSideTasks() {
		return sideTasks;
	}

	public void setPushFactory(TuisFactory pushFactory) {
		this.pushFactory = pushFactory;
		// Picks the display name from the first matching factory class in this order; null or any
		// other factory gives "无". A later setPlatformName call can overwrite the result.
		if (pushFactory instanceof HomeTaskTuis)
			platformName = PLATFORM_HOME;
		else if (pushFactory instanceof DianLeTaskTuis)
			platformName = PLATFORM_DIANLE;
		else if (pushFactory instanceof YouMiTaskTuis)
			platformName = PLATFORM_THIRD_U;
		else if (pushFactory instanceof WapsTaskTuis)
			platformName = PLATFORM_WAPS;
		else if (pushFactory instanceof DuoMengTaskTuis)
			platformName = PLATFORM_DUOMENG;
		else if (pushFactory instanceof CPCTaskTuis)
			platformName = PLATFORM_CPC;
		else
			platformName = "无";
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setMoney(double money) {
		// Rounds to two decimals by formatting and parsing back, so 3.14159 is stored as 3.14. The
		// JSON constructor assigns money directly and skips this rounding.
		DecimalFormat df = new DecimalFormat("0.00");
		this.money = Double.parseDouble(df.format(money));
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setSideTasks(List<SideTask> sideTasks) {
		this.sideTasks = sideTasks;
	}

	public boolean isExpire() {
		return isExpire;
	}

	public void setExpire(boolean isExpire) {
		this.isExpire = isExpire;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public List<String> getInfoImages() {
		return infoImages;
	}

	public void addInfoImages(String infoImage) {
		// Appends to the list that both constructors create, so no setter is needed before the
		// first add.
		this.infoImages.add(infoImage);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MainTask() {
		// Starts all three lists empty so add, contains and size calls work before any setter
		// runs.
		this.fileFilterRules = new ArrayList<String>();
		this.sideTasks = new ArrayList<SideTask>();
		this.infoImages = new ArrayList<String>();
	}

	public int getTempId() {
		return tempId;
	}

	public void setTempId(int tempId) {
		this.tempId = tempId;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		// Stored trimmed, so " 12 " becomes "12".
		this.ad_id = ad_id.trim();
	}

	public boolean isHomeTask() {
		return isHomeTask;
	}

	public void setHomeTask(boolean isHomeTask) {
		this.isHomeTask = isHomeTask;
	}

	public JSONObject getMainTaskJson() {
		return mainTaskJson;
	}

	public void setMainTaskJson(JSONObject mainTaskJson) {
		this.mainTaskJson = mainTaskJson;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public int getFilterStatus() {
		return filterStatus;
	}

	public void setFilterStatus(int filterStatus) {
		this.filterStatus = filterStatus;
	}

	public List<String> getFileFilterRules() {
		return fileFilterRules;
	}

	public void setFileFilterRules(List<String> fileFilterRules) {
		this.fileFilterRules = fileFilterRules;
	}

	/**
	 * 任务是否完成
	 */
	public boolean isFinished() {
		List<SideTask> tempList = getSideTasks();
		// Starts true, so a null or empty sub-task list counts as finished; otherwise the result
		// is the AND of every sub-task's flag.
		boolean isFinished = true;
		if (tempList != null && tempList.size() > 0) {
			for (SideTask sideTask : tempList) {
				isFinished &= sideTask.isFinished();
			}
		}
		return isFinished;
	}

	public boolean isCanDo(Context ctx) {
		TaskPlatformManager platformManager = TaskPlatformManager
				.getInstance(ctx);
		// A task can be done exactly when the platform manager does not filter it out.
		boolean isNeedFilter = platformManager.isNeedFilter(this);
		return !isNeedFilter;
	}

	/**
	 * 获取当前子任务, 即第一个未完成的子任务
	 */
	public SideTask getCurSideTask() {
		List<SideTask> tempList = getSideTasks();
		for (int i = 0; i < tempList.size(); i++) {
			SideTask tempTask = tempList.get(i);
		}

		// Returns the first unfinished sub-task in list order, or null when every sub-task is
		// finished or the list is empty.
		for (int i = 0; i < tempList.size(); i++) {
			SideTask tempTask = tempList.get(i);
			if (!tempTask.isFinished()) {
				return tempTask;
			}
		}

		return null;
	}

	/**
	 * 是否需要
	 * 
	 * @param ctx
	 * @return
	 */
	public boolean isNeed(Context ctx) {
		if (sideTasks != null && sideTasks.size() > 0) {
			// Gathers the sub-tasks to drop. One sub-task may be added twice, which removeAll
			// tolerates.
			List<SideTask> tempSideTasks = new ArrayList<SideTask>();
			for (SideTask sideTask : sideTasks) {
				// Sub-tasks whose type id is missing from LocalConsts.TASK_TYPES are dropped.
				if (!LocalConsts.TASK_TYPES.contains(sideTask.getTaskTypeId()))
					tempSideTasks.add(sideTask);
				if (sideTask.getTaskTypeId().equals(ITaskApi.TYPE_SHARE)) {
					// A share sub-task that is not needed rejects the whole main task at once,
					// before any pruning happens.
					boolean isNeedInstall = TaskShare.isNeed(ctx, sideTask);
					if (!isNeedInstall)
						return false;
				}
				if (sideTask.getTaskTypeId().equals(ITaskApi.TYPE_PRAISE)) {
					boolean isNeedInstall = TaskPraise.isNeed(ctx, sideTask);
					if (!isNeedInstall)
						tempSideTasks.add(sideTask);
				}
				if (sideTask.getTaskTypeId().equals(ITaskApi.TYPE_WALL)) {
					// Wall sub-tasks of a known platform stay only if that platform reports itself
					// installed; continue skips the catch-all removal below.
					if (TaskDuoMengWall.isDMWall(sideTask)) {// 多盟
						if (!TaskDuoMengWall.isInstall())
							tempSideTasks.add(sideTask);
						continue;
					} else if (TaskWapsWall.isWapsWall(sideTask)) {// waps
						if (!TaskWapsWall.isInstall(ctx))
							tempSideTasks.add(sideTask);
						continue;
					} else if (TaskQuMiWall.isQMWall(sideTask)) {// 趣米
						if (!TaskQuMiWall.isInstall())
							tempSideTasks.add(sideTask);
						continue;
					} else if (TaskZYiWall.isZYWall(sideTask)) {// 掌易
						if (!TaskZYiWall.isInstall())
							tempSideTasks.add(sideTask);
						continue;
					} else if (TaskDianruWall.isDRWall(sideTask)) {// 点入
						if (!TaskDianruWall.isInstall())
							tempSideTasks.add(sideTask);
						continue;
					}
					// A wall sub-task from any other platform is always dropped.
					tempSideTasks.add(sideTask);
				}

			}
			// Mutates the shared list itself, so every caller holding getSideTasks() sees the
			// pruned result.
			sideTasks.removeAll(tempSideTasks);
			if (sideTasks.size() == 0)
				return false;
			if (isHide) {
				// 隐藏任务: 存在未完成的10类子任务时不需要
				for (SideTask tempSideTask : sideTasks) {
					// Example: a hidden task with one unfinished download sub-task returns false,
					// but returns true once that sub-task is finished.
					if (tempSideTask.getTaskTypeId().equals(ITaskApi.TYPE_DOWNLOAD)
							&& !tempSideTask.isFinished())
						return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 根据主任务json构造主任务
	 * 
	 * @param ctx
	 * @param mainTaskObject
	 * @throws JSONException
	 */
	public MainTask(Context ctx, JSONObject mainTaskObject) throws JSONException {
		// Uses an empty record map, so no sub-task gets a completion count or finish time.
		this(ctx, mainTaskObject, new HashMap<String, List<Long>>());
	}

	public MainTask(Context ctx, JSONObject mainTaskJson,
			Map<String, List<Long>> sideTaskNumbersMap) throws JSONException {
		this.mainTaskJson = mainTaskJson;
		/** 是否为没有模板字段的老任务 */
		boolean isOldTemplate = !mainTaskJson.has("template");

		JSONArray sideTasksArray = null;

		this.sideTasks = new ArrayList<SideTask>();

		this.infoImages = new ArrayList<String>();
		this.fileFilterRules = new ArrayList<String>();
		// getString throws JSONException when "bg_img", "icon", "task_id", "info", "name" or
		// "money" is missing, so these keys are required.
		this.bgImage = mainTaskJson.getString("bg_img");
		this.icon = mainTaskJson.getString("icon");

		if (mainTaskJson.has("filter_status")) {
			setFilterStatus(mainTaskJson.getInt("filter_status"));
		}

		if (mainTaskJson.has("status")) {
			int hideStatus = mainTaskJson.getInt("status");
			// Only 0 hides and 1 shows; any other value leaves isHide at its default of false.
			if (hideStatus == 0) {
				isHide = true;
			} else if (hideStatus == 1) {
				isHide = false;
			}
		}

		this.id = mainTaskJson.getString("task_id");
		sideTasksArray = null;
		String array = mainTaskJson.getString("info");
		// "info" holds the sub-task array as a string; a missing-value text, "null" or blank gives
		// an empty array and therefore no sub-tasks.
		if (array == null || "null".equals(array) || "".equals(array.trim())) {
			sideTasksArray = new JSONArray();
		} else {
			sideTasksArray = new JSONArray(array);
		}
		int taskLen = sideTasksArray.length();
		for (int j = 0; j < taskLen; j++) {
			String obj = sideTasksArray.getString(j);
			if ("".equals(obj) || "null".equals(obj))
				continue;// obj为null时
			JSONObject sideTask = new JSONObject(obj);
			SideTask stask = new SideTask();
			TaskEntry entry = new TaskEntry(ctx, sideTask);
			// Disabled entries (status 0 or -1) are skipped only for tasks that carry a "template"
			// key; old tasks keep them.
			if ((entry.getStatus() == 0 || entry.getStatus() == -1)
					&& !isOldTemplate) {
				continue;
			}
			// Entries with a code version above 99 are skipped entirely.
			if (entry.getCodeVer() > 99) {
				continue;
			}
			/* 把过滤规则放到文件过滤规则列里. */
			String filterFolder = entry.getIntent().getStringExtra(
					"folder_filter");
			if (filterFolder != null) {
				// Example: "a;b;a" adds "a" and "b" once each, and rules already gathered from
				// earlier entries are not repeated.
				String[] tempArray = filterFolder.split(";");
				for (String filter : tempArray) {
					if (!fileFilterRules.contains(filter))
						fileFilterRules.add(filter);
				}
			}

			stask.setId(entry.getId());
			stask.setJump(entry.getIntent().getAction());
			stask.setIncomeNumber(entry.getIncomeNumber());
			stask.setName(entry.getText());
			stask.setDesc(entry.getSubText());
			stask.setDownloadUrl(entry.getSrcUrl());
			stask.setEntry(entry);
			stask.setNumber(entry.getNumber());
			stask.setTitle(mainTaskJson.getString("name"));
			stask.setImageUrl(entry.getImageUrl());
			stask.setKeyWords(entry.getKeywords());
			stask.setTaskTip(entry.getTaskAlert());
			String appPackage = entry.getIntent().getPackage();
			stask.setAppPackage(appPackage);
			// Overwritten for each kept entry, so the main task ends up with the last entry's
			// package, even if that is null.
			this.setPackageName(appPackage);
			stask.setTaskTypeId(entry.getTypeId());
			// The entry's task time is multiplied by 1000 into milliseconds, so 30 becomes 30000.
			stask.setTaskTime(entry.getTaskTime() * 1000L);

			if (ITaskApi.TYPE_DOWNLOAD.equals(entry.getTypeId())) {
				String apkPath = ApkUrlDownload.getApkFile(ctx,
						stask.getDownloadUrl());

				// A download sub-task starts as already downloaded when a complete APK for its URL
				// exists locally.
				if (ApkUtil.isComplete(ctx, apkPath)) {
					stask.setTaskStatus(ITaskApi.STATUS_DOWNLOAD_OVER);
				} else {
					stask.setTaskStatus(ITaskApi.STATUS_DOWNLOAD_READY);// 未下载
				}
			}

			stask.setMainId(this.id);
			// Back references let a sub-task reach its parent id and object.
			stask.setMainTask(this);
			stask.setSize(entry.getSize());
			stask.setDayInterval(entry.getDayInterval());

			stask.setTaskCfg(entry.getTaskCfg());

			String errorToast = entry.getIntent().getStringExtra("toast_err");
			stask.setCustomToastErr(errorToast);// 自定义错误提示

			// 取出该子任务的完成记录
			List<Long> dateList = sideTaskNumbersMap.get(stask.getId());
			if (dateList != null) {
				// 完成次数
				int findNumber = dateList.size();
				// The number of records is the completion count, for example three timestamps give
				// doNumber 3.
				stask.setDoNumber(findNumber);

				// 取到日期最大值
				long oldDate = 0;
				for (long temp : dateList) {
					// Keeps the largest timestamp; with no larger value it stays 0, the epoch.
					if (temp >= oldDate) {
						oldDate = temp;
					}
				}
				// 记录最后完成时间
				try {
					stask.setLastFinishTime(new Date(oldDate));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 10类与90类有完成记录即算完成, 其余为当日已完成或次数已满
				if (stask.getTaskTypeId().equals(ITaskApi.TYPE_DOWNLOAD)
						|| stask.getTaskTypeId().equals(ITaskApi.TYPE_PRAISE)) {
					stask.setFinished(true);
				} else {
					SimpleDateFormat simpleDF = new SimpleDateFormat("yyyyMMdd");
					boolean isSameDay = DateUtil.isSameDay(oldDate,
							MMData.getDataTime(ctx).getTime());
					// Example: with number 3 and two records, the last of them from yesterday, the
					// sub-task stays open; a record from today, or a third record, finishes it.
					if (isSameDay || stask.getDoNumber() >= stask.getNumber()) {
						stask.setFinished(true);
					}
				}
			}
			sideTasks.add(stask);
		}
		// Read after the loop, so a missing "name" still fails here even when no sub-task ran.
		this.money = mainTaskJson.getDouble("money");
		this.name = mainTaskJson.getString("name");

		try {
			// A missing or non-numeric "template" throws before ad_id is read, leaving tempId at 0
			// and ad_id null; a missing "ad_id" alone keeps the parsed tempId.
			setTempId(Integer.parseInt(mainTaskJson.getString("template")));
			setAd_id(mainTaskJson.getString("ad_id"));
		} catch (Exception e) {
			// 缺少模板或广告id时忽略
		}

	}

}
