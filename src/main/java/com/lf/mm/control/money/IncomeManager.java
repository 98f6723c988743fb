/*
 * Keeps the locally stored income snapshot current when push messages report earnings, and passes
 * snapshot, detail and task-completion requests to IncomeImpl with the current user from
 * UserManager. addIncomeByCommMsg decodes a message, and for each of three recognised reasons it
 * calls addIncome. addIncome adds the amount to the snapshot's balance, day and history totals,
 * saves the snapshot, broadcasts LGlobalConsts.BROADCAST_INCOME_ADD and shows a toast. The detail
 * requests differ only in page size and the time window they compute. Task-completion requests are
 * posted to the main looper before reaching IncomeImpl.
 */
package com.lf.mm.control.money;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.SaveTime;
import com.lf.mm.control.comm.CommMsgData;
import com.lf.mm.control.data.LGlobalConsts;
import com.lf.mm.control.money.bean.IncomeDayDetail;
import com.lf.mm.control.money.bean.IncomeSnapshot;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.TaskPlatformManager;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.DateUtil;
import com.lf.mm.control.tool.LocationWrapper;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.iterfacee.IIncomeManager;
import com.lf.mm.iterfacee.IParameterManager;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeManager implements IIncomeManager, IParameterManager {

	private Context context;

	private IncomeImpl incomeImpl;

	private UserManager userManager;

	private SaveTime saveTime;

	private static IncomeManager instance;
	
	/**
	 * Only stored and returned by the accessors below; nothing in this class fills it.
	 */
	private List<IncomeDayDetail> mIncomeDayDetailList;

	/**
	 * The constructor is public too, so this shared instance is only the one built by the first
	 * getInstance call, using that call's context.
	 */
	public static IncomeManager getInstance(Context context) {
		if (instance == null) {
			instance = new IncomeManager(context);
		}
		return instance;
	}

	public IncomeManager(Context context) {
		super();
		this.context = context;
		this.incomeImpl = new IncomeImpl(context);
		this.userManager = UserManager.getInstance(context);
		saveTime = SaveTime.getInstance(this.context);
	}

	public void addIncomeByCommMsg(JSONObject json) {
		JSONObjectTool msgJson = new JSONObjectTool(json);
		String reason = msgJson.getString("reason", "null");
		// The value arrives as a string; a non-numeric value makes Double.parseDouble throw before
		// any reason is checked.
		double value = Double.parseDouble(msgJson.getString("value", "0"));
		// Income is added before the content is parsed, so unreadable or empty content still
		// credits the money but skips the task-platform notice.
		if (reason.equals(CommMsgData.AddIncomeReason.ADD_INCOME_REASON_TASK_FINISHED)) {
			this.addIncome(value);
			String content = msgJson.getString("content", "");
			try {
				JSONObjectTool contentJson = new JSONObjectTool(
						new JSONObject(content));
				String mainTaskTag = contentJson.getString("main_task_tag", "");
				String sideTaskTag = contentJson.getString("side_task_tag", "");
				String taskFrom = contentJson.getString("task_from", "");

				// Both the main tag and the source must be present; an empty side tag is still
				// forwarded.
				if (!mainTaskTag.equals("") && !taskFrom.equals("")) {
					TaskPlatformManager.getInstance(context).taskFinishedByCommMsg(
							mainTaskTag, sideTaskTag, taskFrom);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (reason
				.equals(CommMsgData.AddIncomeReason.ADD_INCOME_REASON_WALL_TASK_FINISHED)) {
			this.addIncome(value);
			String content = msgJson.getString("content", "");
			try {
				JSONObjectTool contentJson = new JSONObjectTool(
						new JSONObject(content));

				String taskFrom = contentJson.getString("task_from", "");
				// The source goes to an analytics event; any failure, including invalid content
				// JSON, is only logged.
				MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), taskFrom);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (reason.equals(CommMsgData.AddIncomeReason.ADD_INCOME_REASON_ADD_INCOME)) {
			this.addIncome(value);
		}
	}

	/**
	 * Each total is parsed, increased and re-formatted with "###.##", which keeps at most two
	 * decimals and drops trailing zeros: 10.5 + 0.25 gives "10.75", and 3 + 2 gives "5".
	 */
	private void addIncome(double value) {
		DecimalFormat df = new DecimalFormat("###.##");
		IncomeSnapshot is = this.getMemorySnapshot();
		// The snapshot strings must be numeric; Double.parseDouble throws on an empty or null
		// value.
		double money = Double.parseDouble(is.getMoney());
		double dayMoney = Double.parseDouble(is.getDayMoney());
		double historyMoney = Double.parseDouble(is.getHistoryMoney());
		money += value;
		dayMoney += value;
		historyMoney += value;
		is.setDayMoney(df.format(dayMoney));
		is.setHistoryMoney(df.format(historyMoney));
		is.setMoney(df.format(money));
		is.setLastIncomeDouble(value);
		try {
			// Save failures are only logged, and the broadcast and toast below are sent
			// regardless.
			incomeImpl.saveMemorySnapshot(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent it = new Intent(LGlobalConsts.BROADCAST_INCOME_ADD);
		// Receivers read the amount as a double extra named "value".
		it.putExtra("value", value);
		context.sendBroadcast(it);
		Toast.makeText(context, "收益增加" + value + "元", Toast.LENGTH_LONG)
				.show();
	}

	public IncomeSnapshot getMemorySnapshot() {
		return incomeImpl.getMemorySnapshot();
	}

	
	public boolean isMoneyEnough(Context context, float needMoney){
		IncomeSnapshot is = getMemorySnapshot();
		String myMoneySt = is.getMoney();
		float myMoney = 0;
		// A missing or empty balance counts as 0, so any positive need then returns false.
		if(myMoneySt == null || myMoneySt.equals("")){
		}else{		
			 myMoney = Float.valueOf(myMoneySt);
		}
	  
	  // Example: a balance of "4.5" against a need of 5 returns false; an equal balance returns
	  // true.
	  if(myMoney < needMoney){
		  return false;
	  }
	  return true;
	}
	
	public void saveMemorySnapshot(IncomeSnapshot is) throws IOException,
			JSONException {
		incomeImpl.saveMemorySnapshot(is);
	}

	public void requestIncomeSnapshot(DataResponse<IncomeSnapshot> dr) {
		ScreenUser su = userManager.getUser();
		incomeImpl.requestIncomeSnapshot(su, null, null, -1, dr);
	}

	public void requestIncomeDetailOneWeek(
			final DataResponse<List<IncomeDayDetail>> dr) {
		int size = 100;
		Calendar cal = Calendar.getInstance();
		Date now = cal.getTime();
		// The window covers today plus the six previous days: at 15:20 on day 10 it runs from day
		// 4 00:00:01 to day 10 15:20.
		cal.add(Calendar.DAY_OF_MONTH, -6);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);
		Date nowAgo = cal.getTime();
		ScreenUser su = userManager.getUser();
		String startTime = DateUtil.formatDate(nowAgo, "yyyy-MM-dd HH:mm:ss");
		String endTime = DateUtil.formatDate(now, "yyyy-MM-dd HH:mm:ss");
		incomeImpl.requestIncomeDetail(size, su, startTime, endTime, -1, dr);
	}
	
	public void requestIncomeDetailToday(
			final DataResponse<List<IncomeDayDetail>> dr) {
		int size = 50;
		ScreenUser su = userManager.getUser();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		// The end time is captured before the same Calendar is reset to the start of the day;
		// swapping the order would make both ends 00:00:01.
		Date now = cal.getTime();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);
		String startTime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss");
		String endTime = DateUtil.formatDate(now, "yyyy-MM-dd HH:mm:ss");

		incomeImpl.requestIncomeDetail(size, su, startTime, endTime, -1, dr);
	}

	public void requestIncomeDetailByDay( int year, int mon, int day,
			final DataResponse<List<IncomeDayDetail>> dr) {
		int size = 50;
		ScreenUser su = userManager.getUser();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		// mon is 1-based and converted to Calendar's 0-based month (1 becomes January); this set
		// leaves the time fields above intact, so the start is 00:00:01 of that day.
		cal.set(year, mon-1, day); 
		Date nowAgo = cal.getTime();
		
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		// Reuses the same Calendar and day for the end, giving a window from 00:00:01 to 23:59:59.
		Date now = cal.getTime();

		String startTime = DateUtil.formatDate(nowAgo, "yyyy-MM-dd HH:mm:ss");
		String endTime = DateUtil.formatDate(now, "yyyy-MM-dd HH:mm:ss");

		incomeImpl.requestIncomeDetail(size, su, startTime, endTime, -1, dr);
	}

	public void requestCompletedWallTasks(final SideTask st, final String incomeNumber, final Boolean isDownload,  final String taskName, final DataResponse<Boolean> dr) {
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() {

			@Override
			public void run() {
				// Called only for its side effect; the returned instance is discarded.
				LocationWrapper.getInstance(context);
				// The user is read when the runnable runs on the main thread, not when the request
				// is made.
				incomeImpl.requestCompletedWallTasks(userManager.getUser(), st, incomeNumber, isDownload, taskName, dr);

			}
		});
	}

	public void requestCompletedTasks(final SideTask st,
			final DataResponse<Boolean> dr) {
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() {

			@Override
			public void run() {

				LocationWrapper.getInstance(context);
				// As with wall tasks, the request reaches IncomeImpl only after the main looper
				// runs this runnable.
				incomeImpl.requestCompletedTasks(userManager.getUser(), st, dr);
			}
		});

	}

	public void requestTasksJh(final SideTask st,
			final DataResponse<Boolean> dr) {
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				LocationWrapper.getInstance(context);
				incomeImpl.requestTasksJh(userManager.getUser(), st, dr);

			}
		});
	}
	@Override
	public double inviteFriendIncome() {
		return incomeImpl.inviteFriendIncome();
	}

	@Override
	public double commissionIncome() {
		return incomeImpl.commissionIncome();
	}

	@Override
	public double friendIncomeCommission() {
		
		return incomeImpl.friendIncomeCommission();
	}
	
	@Override
	public void refreshIncomeData(final DataResponse<Boolean> dr) {
		incomeImpl.refreshIncomeData(dr);
	}

	public List<IncomeDayDetail> getIncomeDayDetailList() {
		return mIncomeDayDetailList;
	}

	public void setIncomeDayDetailList(List<IncomeDayDetail> mIncomeDayDetailList) {
		this.mIncomeDayDetailList = mIncomeDayDetailList;
	}
	
	public void registerIncomeChangeListener(IIncomeChange iIncomeChange){
		incomeImpl.registerIncomeChangeListener(iIncomeChange);
	}
}
