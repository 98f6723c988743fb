/*
 * Keeps the user's income snapshot in memory and in a JSON file, refreshes it from the server and
 * reports task completions and activations over HTTP through DownloadCenter. Every request starts
 * from the user's id, app key and code version, and its ApiResponseInserter callback posts to the
 * main thread through one Handler before it touches the snapshot or calls the caller's
 * DataResponse. Income reports go through IncreaseInserter, which adds the amount the server
 * returns to the snapshot, saves it, notifies the registered IIncomeChange listeners and sends a
 * BROADCAST_INCOME_ADD broadcast.
 */
package com.lf.mm.control.money;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.control.data.LGlobalConsts;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.money.bean.IncomeDayDetail;
import com.lf.mm.control.money.bean.IncomeDetail;
import com.lf.mm.control.money.bean.IncomeSnapshot;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.StringUtil;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益的网络请求和本地保存: 余额快照(存在files目录的income_snapshot.json)、收益明细、任务完成和激活的上报。
 * 结果都在主线程回调
 */
class IncomeImpl {
	private Context context;
	/**
	 * Bound to the main looper, so results and errors reach callers on the UI thread whichever
	 * thread DownloadCenter calls back on.
	 */
	private Handler handler;
	/**
	 * readSnapshot and addIncome change this object in place, so anyone holding it sees new values
	 * until saveMemorySnapshot is handed a different object.
	 */
	private IncomeSnapshot snapshot;
	/** 邀请好友收益、提成收益和提成比例, 随快照一起从服务器取 */
	private double inviteIncome;
	private double commission;
	private double commissionRatio;
	/**
	 * Listeners are only added, never removed, and are called in the order they were registered.
	 */
	private List<IIncomeChange> changeListeners = new ArrayList<IIncomeChange>();

	public IncomeImpl(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
		snapshot = new IncomeSnapshot();
		try {
			// Any exception while reading or parsing the file is swallowed and the snapshot keeps
			// its starting values; a file missing some keys still loads, with those values read as
			// 0.
			readSnapshot(new JSONObject(StringUtil.from(getSnapshotFile())));
		} catch (Exception e) {
			// 还没有保存过: 全为0
		}
	}

	/**
	 * Returns the object itself, not a copy; changes made through it reach neither the file nor
	 * the listeners until saveMemorySnapshot is called.
	 */
	public IncomeSnapshot getMemorySnapshot() {
		return snapshot;
	}

	/**
	 * The in-memory snapshot is replaced first; if writing the file throws, memory already holds
	 * the new values but no listener is called.
	 */
	public void saveMemorySnapshot(IncomeSnapshot is) throws IOException, JSONException {
		snapshot = is;
		JSONObject jo = new JSONObject();
		jo.put("money", is.getMoney());
		jo.put("day_money", is.getDayMoney());
		jo.put("history_money", is.getHistoryMoney());
		// These three come from the fields last filled by readSnapshot, not from the snapshot
		// passed in.
		jo.put("invite_money", inviteIncome);
		jo.put("commission_money", commission);
		jo.put("commission_ratio", commissionRatio);
		StringUtil.to(jo.toString(), getSnapshotFile());
		// Listeners run on the calling thread, which for request callbacks is the main thread.
		for (IIncomeChange listener : changeListeners) {
			listener.onIncomeChange(is);
		}
	}

	/**
	 * A listener registered twice is called twice on every save.
	 */
	public void registerIncomeChangeListener(IIncomeChange iIncomeChange) {
		changeListeners.add(iIncomeChange);
	}

	public double inviteFriendIncome() {
		return inviteIncome;
	}

	public double commissionIncome() {
		return commission;
	}

	public double friendIncomeCommission() {
		return commissionRatio;
	}

	/**
	 * 余额总览。没有调用者给时间段和类型(null, null, -1), 所以不发
	 */
	public void requestIncomeSnapshot(ScreenUser user, String startTime, String endTime, int type,
			final DataResponse<IncomeSnapshot> dr) {
		// A missing user is reported with status -9 through the main thread, like network errors,
		// so the answer always arrives after this method has returned.
		if (user == null) {
			postErr(dr, -9, "请先登录");
			return;
		}
		request(IncomeUrl.INCOME_URL + userParams(user), new ApiResponseInserter() {
			@Override
			public void onSuccess(final JSONObject t) {
				super.onSuccess(t);
				// Parsing and saving run on the main thread because readSnapshot writes the shared
				// snapshot and saveMemorySnapshot calls the listeners.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Without a data object nothing changes; if the save fails after
							// readSnapshot, memory already holds the new values while the caller
							// gets status -1.
							readSnapshot(t.getJSONObject("data"));
							saveMemorySnapshot(snapshot);
						} catch (Exception e) {
							e.printStackTrace();
							if (dr != null) {
								dr.onErr(-1, "数据解析失败");
							}
							return;
						}
						if (dr != null) {
							dr.onSuccess(snapshot);
						}
					}
				});
			}

			@Override
			public void onErr(int status, String err) {
				super.onErr(status, err);
				postErr(dr, status, err);
			}
		});
	}

	/**
	 * 时间段内的收益记录(服务器按时间先后给出), 按天分组, 最早的一天在前
	 */
	public void requestIncomeDetail(int size, ScreenUser user, String startTime, String endTime, int type,
			final DataResponse<List<IncomeDayDetail>> dr) {
		if (user == null) {
			postErr(dr, -9, "请先登录");
			return;
		}
		// Start and end times are URL-encoded and null becomes an empty parameter; size and type
		// are sent as plain numbers.
		String url = IncomeUrl.INCOME_DETAIL_URL + userParams(user) + "&size=" + size
				+ "&start_time=" + encode(startTime) + "&end_time=" + encode(endTime) + "&type=" + type;
		request(url, new ApiResponseInserter() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				// Here parsing happens on the callback thread and only the delivery is posted,
				// since the result is a new local list.
				final List<IncomeDayDetail> days = new ArrayList<IncomeDayDetail>();
				try {
					JSONArray array = t.getJSONArray("data");
					List<IncomeDetail> details = new ArrayList<IncomeDetail>();
					for (int i = 0; i < array.length(); i++) {
						details.add(new IncomeDetail(context, array.getJSONObject(i)));
					}
					// Records are grouped into calendar days in the device's default time zone;
					// example: records at 09:00 and 21:00 on one day and one on the next give two
					// day entries holding two records and one.
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
					String lastDay = null;
					for (IncomeDetail detail : details) {
						String day = format.format(new Date(detail.getIncomeDate()));
						// A new group opens only when the day differs from the previous record's,
						// so records must come sorted by time; a day that comes back later would
						// get a second group.
						if (!day.equals(lastDay)) {
							IncomeDayDetail dayDetail = new IncomeDayDetail();
							// Each day takes its time and date from its first record.
							dayDetail.setTime(detail.getTime());
							dayDetail.setIncomeDate(detail.getIncomeDate());
							days.add(dayDetail);
							lastDay = day;
						}
						// The first record always opens a group, so the last group exists whenever
						// a record is appended.
						days.get(days.size() - 1).addDetail(detail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse error drops the whole result with status -1; an empty data array
					// still succeeds with an empty list.
					postErr(dr, -1, "数据解析失败");
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dr != null) {
							dr.onSuccess(days);
						}
					}
				});
			}

			@Override
			public void onErr(int status, String err) {
				super.onErr(status, err);
				postErr(dr, status, err);
			}
		});
	}

	/**
	 * 自家任务完成: 服务器按自己的任务表记收益, 回答加了多少
	 */
	public void requestCompletedTasks(ScreenUser user, SideTask st, DataResponse<Boolean> dr) {
		if (user == null) {
			postErr(dr, -9, "请先登录");
			return;
		}
		// No amount is sent; IncreaseInserter adds whatever amount the server answers with.
		request(IncomeUrl.INCOME_INCREASE + taskParams(user, st), new IncreaseInserter(dr));
	}

	/**
	 * 积分墙等第三方任务完成: 收益数由客户端给出
	 */
	public void requestCompletedWallTasks(ScreenUser user, SideTask st, String incomeNumber,
			Boolean isDownloadType, String platformName, DataResponse<Boolean> dr) {
		if (user == null) {
			postErr(dr, -9, "请先登录");
			return;
		}
		// task_type is "10" when isDownloadType is true and the side task's own type otherwise,
		// with null counting as false; incomeNumber is appended as given, while the text values
		// are URL-encoded.
		String url = IncomeUrl.INCOME_INCREASE + taskParams(user, st) + "&value=" + incomeNumber + "&task_type="
				+ (Boolean.TRUE.equals(isDownloadType) ? "10" : st.getTaskTypeId()) + "&platform=" + encode(platformName)
				+ "&package_name=" + encode(st.getAppPackage()) + "&title=" + encode(st.getTitle());
		request(url, new IncreaseInserter(dr));
	}

	/**
	 * 安装包激活上报
	 */
	public void requestTasksJh(ScreenUser user, SideTask st, final DataResponse<Boolean> dr) {
		if (user == null) {
			postErr(dr, -9, "请先登录");
			return;
		}
		// Success here only confirms the call: the response body is not read and the snapshot is
		// left as it is.
		request(IncomeUrl.INCOME_JH + taskParams(user, st), new ApiResponseInserter() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dr != null) {
							dr.onSuccess(true);
						}
					}
				});
			}

			@Override
			public void onErr(int status, String err) {
				super.onErr(status, err);
				postErr(dr, status, err);
			}
		});
	}

	public void refreshIncomeData(final DataResponse<Boolean> dr) {
		// Uses the user currently held by UserManager and reduces the answer to true or the same
		// error status and message.
		requestIncomeSnapshot(UserManager.getInstance(context).getUser(), null, null, -1,
				new DataResponse<IncomeSnapshot>() {
					@Override
					public void onSuccess(IncomeSnapshot t) {
						if (dr != null) {
							dr.onSuccess(true);
						}
					}

					@Override
					public void onErr(int status, String err) {
						if (dr != null) {
							dr.onErr(status, err);
						}
					}
				});
	}

	/**
	 * 记收益成功后把加的值记入快照并广播, 首页等处的余额随之变化
	 */
	private class IncreaseInserter extends ApiResponseInserter {
		/**
		 * May be null; every use checks it before calling.
		 */
		private DataResponse<Boolean> dr;

		IncreaseInserter(DataResponse<Boolean> dr) {
			this.dr = dr;
		}

		@Override
		public void onSuccess(JSONObject t) {
			super.onSuccess(t);
			// The amount is data.value, or 0 when data or value is absent; an amount of 0 still
			// saves, notifies listeners and broadcasts.
			final double value = t.optJSONObject("data") == null ? 0 : t.optJSONObject("data").optDouble("value", 0);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The snapshot is updated before the caller hears of success, so reading it in
					// onSuccess gives the new totals.
					addIncome(value);
					if (dr != null) {
						dr.onSuccess(true);
					}
				}
			});
		}

		@Override
		public void onErr(int status, String err) {
			super.onErr(status, err);
			postErr(dr, status, err);
		}
	}

	/**
	 * Adds the amount to the balance, today's income and total income, keeping each as text with
	 * at most two decimals; example: "12.5" plus 0.3 gives "12.8".
	 */
	private void addIncome(double value) {
		DecimalFormat df = new DecimalFormat("###.##");
		IncomeSnapshot is = snapshot;
		// The stored texts must parse with Double.parseDouble; otherwise a NumberFormatException
		// leaves this method before anything is saved or broadcast.
		is.setMoney(df.format(Double.parseDouble(is.getMoney()) + value));
		is.setDayMoney(df.format(Double.parseDouble(is.getDayMoney()) + value));
		is.setHistoryMoney(df.format(Double.parseDouble(is.getHistoryMoney()) + value));
		is.setLastIncomeDouble(value);
		// A failed save is only logged; the broadcast below is still sent and memory already holds
		// the new totals.
		try {
			saveMemorySnapshot(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent it = new Intent(LGlobalConsts.BROADCAST_INCOME_ADD);
		it.putExtra("value", value);
		context.sendBroadcast(it);
	}

	/**
	 * Missing keys become 0, so an empty object zeroes everything; money values are rounded to two
	 * decimals and kept as text, for example 3.456 becomes "3.46", while the other three stay
	 * doubles.
	 */
	private void readSnapshot(JSONObject data) {
		DecimalFormat df = new DecimalFormat("###.##");
		snapshot.setMoney(df.format(data.optDouble("money", 0)));
		snapshot.setDayMoney(df.format(data.optDouble("day_money", 0)));
		snapshot.setHistoryMoney(df.format(data.optDouble("history_money", 0)));
		inviteIncome = data.optDouble("invite_money", 0);
		commission = data.optDouble("commission_money", 0);
		commissionRatio = data.optDouble("commission_ratio", 0);
	}

	private File getSnapshotFile() {
		return new File(context.getFilesDir(), "income_snapshot.json");
	}

	private String userParams(ScreenUser user) {
		return "?user_id=" + user.getUserId() + "&appKey=" + LocalConsts.APP_KEY + "&codeversion="
				+ LocalConsts.CODE_VERSION;
	}

	private String taskParams(ScreenUser user, SideTask st) {
		// Anonymous users send the device IMEI from DeviceData; signed-in users send the IMEI held
		// on their account.
		String imei = user.isAnonymous() ? DeviceData.getImei(context) : user.getImei();
		// Example: main task 12 and side task 3 append &task_id=12&entrance_id=3 after the user
		// parameters.
		return userParams(user) + "&task_id=" + st.getMainId() + "&entrance_id=" + st.getId() + "&imei=" + imei;
	}

	private static String encode(String s) {
		try {
			// null becomes an empty value; UTF-8 is always available, so the catch only satisfies
			// the checked exception.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private void request(String url, ApiResponseInserter listener) {
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		// Tag and id are both "income" followed by the start time in milliseconds.
		task.mTag = "income" + System.currentTimeMillis();
		task.mId = task.mTag;
		task.mUrl = url;
		DownloadCenter.getInstance(context).start(task, listener);
	}

	/**
	 * Every error path goes through here, so errors, including the not-logged-in -9, arrive later
	 * on the main thread and a null dr is ignored.
	 */
	private <T> void postErr(final DataResponse<T> dr, final int status, final String err) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dr != null) {
					dr.onErr(status, err);
				}
			}
		});
	}
}
