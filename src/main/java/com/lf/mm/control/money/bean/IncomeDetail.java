/*
 * Turns one income record from the server's JSON into display data. The JSON constructor reads the
 * task id, timestamp, type code, entrance id and amount. It splits the timestamp into a month/day
 * string, an hour:minute string and epoch milliseconds, and maps the type code to a short label.
 * When a nested task JSON is present, it is parsed into a MainTask: its icon is kept, and the side
 * task whose id equals the entrance id is selected. If no side task is found, a placeholder is
 * attached instead. getDesc later combines typeId, entranceId and that side task's title into the
 * line shown to the user.
 */
package com.lf.mm.control.money.bean;

import android.content.Context;

import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 收益明细实体类
 * </p>
 */
public class IncomeDetail {
	/**
	 * 任务id
	 */
	private String taskId;
	
	/**
	 * Read from "entrance_id". It picks which side task of the parsed main task this record
	 * belongs to, and for type "30" getDesc maps the values "2" and "3" to their own labels.
	 */
	private String entranceId;

	/**
	 * 收益时间，解析成功后会被格式化成MM/dd形式
	 */
	private String time;
	
	/**
	 * 收益时间的毫秒值
	 */
	private long incomeDate;
	
	/**
	 * 收益时间精简到时分的时间
	 */
	private String accurateTime;

	/**
	 * 类型id
	 * <p>
	 * <li>10 体验</li>
	 * <li>20 签到</li>
	 * <li>5 体验</li>
	 * <li>30 新手</li>
	 * <li>6 收徒</li>
	 * <li>40 分享</li>
	 * <li>8 收徒提成</li>
	 * <li>60 浏览网页</li>
	 * <li>70 解锁</li>
	 * <li>501 多盟体验</li>
	 * <li>502 万普体验</li>
	 * <li>503 点入体验</li>
	 * <li>110 活动</li>
	 * <li>90 好评</li>
	 * <li>140 好友点击</li>
	 * <p/>
	 */
	private String typeId;
	
	/**
	 * Boxed, so it stays null until setIsIncomeNeedSubmit is called; the JSON constructor never
	 * sets it.
	 */
	private Boolean isIncomeNeedSubmit;

	/**
	 * 类型
	 */
	private String typeName;

	/**
	 * 收益数目
	 */
	private double value;

	/**
	 * 软件Icon
	 */
	private String iconUrl;

	/**
	 * 收益任务
	 */
	private SideTask sideTask;

	/**
	 * Leaves every field at its default, including a null sideTask, so callers must fill fields
	 * through the setters; getDesc's final branch reads sideTask's title.
	 */
	public IncomeDetail() {
	}

	/**
	 * A missing required key makes getString or getDouble throw JSONException, which propagates to
	 * the caller. A null object gives an instance with default fields.
	 */
	public IncomeDetail(Context pContext, JSONObject jsonObject)
			throws JSONException {
		if (jsonObject != null) {
			taskId = jsonObject.getString("task_id");
			time = jsonObject.getString("time");
			try {
				// Expects the server format "yyyy-MM-dd HH:mm:ss", read in the device's default
				// time zone. On success, time is overwritten with its "MM/dd" form, accurateTime
				// gets "HH:mm", and incomeDate gets the epoch milliseconds.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = format.parse(time);
				incomeDate = date.getTime();
				format = new SimpleDateFormat("MM/dd");
				time = format.format(date);
				format = new SimpleDateFormat("HH:mm");
				accurateTime = format.format(date);
			} catch (ParseException e) {
				// On a parse failure, time keeps the raw server string, accurateTime stays null
				// and incomeDate stays 0, and construction continues.
				e.printStackTrace();
			}
			typeId = jsonObject.getString("type_status");
			entranceId = jsonObject.getString("entrance_id");
			// Any code not listed falls through to the generic label "完成". Code "5" gets a tab
			// between its two characters, unlike "10".
			if ("10".equals(typeId)) {
				typeName = "体验";
			} else if ("20".equals(typeId)) {
				typeName = "签到";
			} else if ("5".equals(typeId)) {
				typeName = "体\t验";
			} else if ("30".equals(typeId)) {
				typeName = "新手";
			} else if ("6".equals(typeId)) {
				typeName = "收徒";
			} else if ("40".equals(typeId)) {
				typeName = "分享";
			} else if ("8".equals(typeId)) {
				typeName = "收徒提成";
			} else if ("60".equals(typeId)) {
				typeName = "浏览网页";
			} else if ("70".equals(typeId)) {
				typeName = "解锁";
			} else if ("501".equals(typeId)) {
				typeName = "多盟体验";
			} else if ("502".equals(typeId)) {
				typeName = "万普体验";
			} else if ("503".equals(typeId)) {
				typeName = "点入体验";
			}
			else if ("110".equals(typeId))
			{
				typeName = "活动";
			}
			else if ("90".equals(typeId))
			{
				typeName = "好评";
			}
			else if ("140".equals(typeId))
			{
				typeName = "好友点击";
			}
			else {
				typeName = "完成";
			}
			// getDouble also accepts a numeric string; a value that cannot be converted throws
			// JSONException.
			value = jsonObject.getDouble("value");

			// 如果不是简单的收益，那么就有软件信息
			String taskStr = jsonObject.getString("task");
			// A literal "null" or a blank string counts as absent, so such records skip task
			// parsing and end up with the placeholder below.
			if (taskStr != null && !"null".equals(taskStr)
					&& !"".equals(taskStr.trim())) {
				// The "task" value is itself JSON text, so it is parsed a second time into its own
				// object.
				JSONObject resultTaskJsonObject = new JSONObject(taskStr);
				if (resultTaskJsonObject != null) {
					MainTask mainTask = new MainTask(pContext,
							resultTaskJsonObject);
					String sideTaskId = jsonObject.getString("entrance_id");
					if (sideTaskId != null && !"null".equals(sideTaskId)
							&& !"".equals(sideTaskId)) {
						List<SideTask> sideTasks = mainTask.getSideTasks();
						// There is no break, so if several side tasks share the id, the last one
						// wins. If none match, sideTask stays null and the fallback below replaces
						// it.
						for (SideTask temp : sideTasks) {
							if (temp.getId().equals(sideTaskId)) {
								sideTask = temp;
							}
						}

					}
					// Set whenever the task JSON was parsed, but the fallback below clears it to
					// "" if no side task matched.
					iconUrl = mainTask.getIcon();
				}
			}
			// After this block, sideTask is non-null for any non-null input, so getDesc can read
			// its title. The placeholder, titled "软件" with side and main task ids "-404" and an
			// empty icon, marks a record with no matching task.
			if (sideTask == null) {
				SideTask newSideTask = new SideTask();
				newSideTask.setTitle("软件");
				newSideTask.setId("-404");
				MainTask mainTask = new MainTask();
				mainTask.setId("-404");
				newSideTask.setMainTask(mainTask);
				sideTask = newSideTask;
				iconUrl = "";
			}
		}
	}

	public String getEntranceId() {
		return entranceId;
	}

	public void setEntranceId(String entranceId) {
		this.entranceId = entranceId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAccurateTime() {
		return accurateTime;
	}

	public void setAccurateTime(String accurateTime) {
		this.accurateTime = accurateTime;
	}

	public String getTypeId() {
		return typeId;
	}

	public Boolean getIsIncomeNeedSubmit() {
		return isIncomeNeedSubmit;
	}

	public void setIsIncomeNeedSubmit(Boolean isIncomeNeedSubmit) {
		this.isIncomeNeedSubmit = isIncomeNeedSubmit;
	}

	/**
	 * Updates typeName together with typeId, but only for the codes listed here. For any other
	 * code, including "140", typeName keeps its previous value instead of becoming "完成" as it does
	 * in the constructor.
	 */
	public void setTypeId(String typeId) {
		if ("10".equals(typeId)) {
			typeName = "体验";
		} else if ("20".equals(typeId)) {
			typeName = "签到";
		} else if ("5".equals(typeId)) {
			typeName = "体\t验";
		} else if ("30".equals(typeId)) {
			typeName = "新手";
		} else if ("6".equals(typeId)) {
			typeName = "收徒";
		} else if ("40".equals(typeId)) {
			typeName = "分享";
		} else if ("8".equals(typeId)) {
			typeName = "收徒提成";
		} else if ("60".equals(typeId)) {
			typeName = "浏览网页";
		} else if ("70".equals(typeId)) {
			typeName = "解锁";
		} else if ("501".equals(typeId)) {
			typeName = "多盟体验";
		} else if ("502".equals(typeId)) {
			typeName = "万普体验";
		} else if ("503".equals(typeId)) {
			typeName = "点入体验";
		}else if ("110".equals(typeId))
		{
			typeName = "活动";
		}
		else if ("90".equals(typeId))
		{
			typeName = "好评";
		}
		this.typeId = typeId;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public SideTask getSideTask() {
		return sideTask;
	}

	public void setSideTask(SideTask sideTask) {
		this.sideTask = sideTask;
	}

	public long getIncomeDate() {
		return incomeDate;
	}

	public void setIncomeDate(long incomeDate) {
		this.incomeDate = incomeDate;
	}

	/**
	 * Starts from typeName, and most known codes replace it with their own label. Where a side
	 * task exists, its title is added inside quotation marks; where it is null, a suffix such as
	 * "任务" is added. For example, typeId "10" with a side task titled X gives "体验“X”".
	 */
	public String getDesc() {
		String currentName = typeName;
		if ("10".equals(typeId)) {
			currentName = "体验";
			if (sideTask == null) {
				currentName += "任务";
			} else {
				currentName += "“" + sideTask.getTitle() + "”";
			}
		} else if ("20".equals(typeId)) {
			currentName = "签到";
			if (sideTask == null) {
				currentName += "任务";
			} else {
				currentName += "“" + sideTask.getTitle() + "”";
			}
		} else if ("5".equals(typeId)) {
			currentName = "体验";
			if (sideTask == null) {
				currentName += "任务";
			} else {
				currentName += "“" + sideTask.getTitle() + "”";
			}
		} else if ("30".equals(typeId)) {
			// entranceId must be non-null here; the JSON constructor always fills it from
			// "entrance_id".
			if(entranceId.equals("3"))
			{
				currentName = "绑定手机号";
			}
			else if(entranceId.equals("2"))
			{
				currentName = "填写邀请码";
			}
			else
			{
				currentName = "新手任务";
			}
		} else if ("6".equals(typeId)) {
			currentName = "收徒收益";
		} else if ("40".equals(typeId)) {
			currentName = "分享任务";
		} else if ("8".equals(typeId)) {
			currentName = "收徒提成";
		} else if ("60".equals(typeId)) {
			currentName = "浏览网页";
		} else if ("70".equals(typeId)) {
			currentName = "每日解锁";
		} else if ("501".equals(typeId)) {
			String title = "多盟体验";
			if (sideTask == null) {
				title += "任务";
			} else
			{
				//过滤多盟积分墙的签到
				if("签到任务".equals(sideTask.getTitle())|| "补收益".equals(sideTask.getTitle())
					)
				{
					title = "多盟签到体验";
				}
				else
					title += "“" + sideTask.getTitle() + "”";
			}
			currentName = title;	
		} else if ("502".equals(typeId)) {
			String title = "万普体验";
			if (sideTask == null) {
				title += "任务";
			} else {
				//过滤万普积分墙的签到
				if("签到任务".equals(sideTask.getTitle())|| "补收益".equals(sideTask.getTitle())
					)
				{
					title = "万普签到体验";
				}
				else
					title += "“" + sideTask.getTitle() + "”";
			}
			currentName = title;

		} else if ("503".equals(typeId)) {
			String title = "点入体验";
			if (sideTask == null) {
				title += "任务";
			} else {
				//过滤点入积分墙的签到
				if("签到任务".equals(sideTask.getTitle())|| "补收益".equals(sideTask.getTitle())
					)
				{
					title = "点入签到体验";
				}
				else
					title += "“" + sideTask.getTitle() + "”";
			}
			currentName = title;
		}
		else if ("110".equals(typeId))
		{
			String title = "活动";
			if (sideTask == null) {
				title += "体验";
			} else {
					title += "“" + sideTask.getTitle() + "”";
			}
			currentName = title;
		}
		else if("90".equals(typeId))
		{
			String title = "好评";
			if(sideTask == null)
			{
				title += "任务";
			}
			else{
				title +="“"+sideTask.getTitle()+"”";
			}
			currentName  = title;
		}
		else
		{
			// Reached for "140" and any unlisted code. It appends two spaces and the side task
			// title to typeName, so "140" with the placeholder task gives "好友点击  软件".
			currentName += "  "+sideTask.getTitle();
		}
		return currentName;
	}
}
