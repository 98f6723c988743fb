/*
 * Turns ads fetched from the DOW SDK into MainTask entries with download and sign-in SideTasks,
 * then publishes them through setDataSource. init starts a chain of callbacks: SDK setup, then
 * loadAllData requests the ad list and one detail request per ad. Each detail is saved under
 * duomeng/src and converted. Reply counters gate matchSignTasksOnSd, which pairs the reopen list
 * with those saved details and with remote third-task records. Once a load finishes, mMainTasks
 * goes to setDataSource, the promise is answered and isLoading is cleared so the next init can
 * run.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;
import android.text.Html;

import cn.dow.android.DOW;
import cn.dow.android.listener.DLoadListener;
import cn.dow.android.listener.DataListener;

import com.lf.mm.control.data.AppPath;
import com.lf.mm.control.task.ITaskApi;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.bean.ThirdTask;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.IPromise;
import com.lf.mm.control.tool.StringUtil;
import com.lf.mm.control.tool.ThirdAdRecord;
import com.lf.mm.control.user.UserManager;
import com.mobi.tool.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [推送] 使用多盟SDK请求回来的数据,转换封装为任务。
 * 签到任务使用自定义的操作类型,即{@link SideTask#setTaskTypeId(String)}为"20"。
 */
public class DuoMengTaskTuis extends TuisFactory {
	public static final String TAG = DuoMengTaskTuis.class.getSimpleName();

	/**
	 * Set once the ad list has answered. Until then the two reply counts below cannot be compared,
	 * since both start at zero.
	 */
	boolean loadNormalTaskCount = false;
	/**
	 * Detail replies received so far, counting successes and errors alike.
	 */
	private int mLoadNormalDetailCount;
	/**
	 * Detail requests expected, which is the size of the ad list.
	 */
	private int mNormalDetailTasksCount;

	public DuoMengTaskTuis(Context context) {
		super(context);

	}

	@Override
	public int getPriority() {
		// Reads the string resource named priority_duomeng and parses it as an int; a non-numeric
		// value throws NumberFormatException.
		return Integer.parseInt(getContext().getResources().getString(R.string(getContext(), "priority_duomeng")));
	}

	/** 是否已经初始化 */
	private static boolean isInited = false;
	/**
	 * True from init until a load publishes or fails; while it is set, further init calls return
	 * at once.
	 */
	private boolean isLoading;

	@Override
	public boolean isInstall() {
		try {
			// The SDK counts as installed when its entry class can be loaded by reflection.
			Class.forName("cn.dow.android.DOW");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@Override
	public void init(final Context application, final IPromise<Boolean> promise) {
		// 正在加载时不重复加载
		if (isLoading) {
			return;
		}
		// Cleared so that getThirdTaskRecord returns null until this load fetches fresh third-task
		// records.
		thirdTasks = null;
		isLoading = true;
		// Every load starts a new list and new counts; the conversion methods add to the list.
		mMainTasks = new ArrayList<MainTask>();
		mLoadNormalDetailCount = 0;
		mNormalDetailTasksCount = 0;
		loadNormalTaskCount = false;
		// isInited is static, so the SDK is initialised only once per process, no matter how many
		// instances exist; later loads go straight to the data.
		if (!isInited) {
			// Initialises the SDK with the current user's id; data loading waits for onSuccess.
			DOW.getInstance(application).init(UserManager.getInstance(application).getUser().getId(),
					new DLoadListener() {

						@Override
						public void onSuccess() {
							loadAllData(application, promise);
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading() {

						}

						@Override
						public void onFail() {
							// Ends the load through the promise and clears isLoading so init can
							// be called again.
							promise.onErr(0, "初始化失败");
							isLoading = false;
						}
					});

			// Set as soon as the init call returns, before the listener has answered.
			isInited = true;
		} else {
			loadAllData(application, promise);
		}

	}

	private void loadAllData(final Context application, final IPromise<Boolean> promise) {
		DOW.getInstance(application).onAOWLaunch();
		// Page 0 of the ad list; the id of each entry drives one detail request.
		DOW.getInstance(application).getNormalAdList(application, 0, new DataListener() {

			@Override
			public void onResponse(Object... args) {
				if (args != null) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) args[0];
					// An empty list is answered like no list: no detail request would answer it.
					if (list != null && list.size() > 0) {
						// The expected count is set before any detail request is sent, so an early
						// reply cannot match the counter too soon. For 3 ads, the third reply,
						// success or error, brings mLoadNormalDetailCount to 3 and starts the
						// sign-task step.
						mNormalDetailTasksCount = list.size();
						loadNormalTaskCount = true;
						for (Map<String, Object> map : list) {
							int id = (Integer) map.get("id");
							DOW.getInstance(application).getAdDetail(application, id, new DataListener() {

								@Override
								public void onResponse(Object... args) {
									if (args != null && args.length > 0 && args[0] != null) {
										// The detail is written to disk first, so
										// matchSignTasksOnSd can still find it when
										// convertToMainTask then skips the app or throws.
										saveDuoMengTaskData((Map<String, Object>) args[0]);
										try {
											convertToMainTask((Map<String, Object>) args[0], true);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// Counted whether or not the reply carried data, so a single
									// empty reply cannot stall the load.
									mLoadNormalDetailCount++;
									checkNeedMatchSignTasksOnSd(application, promise);
								}

								@Override
								public void onError(String msg) {
									mLoadNormalDetailCount++;
									checkNeedMatchSignTasksOnSd(application, promise);
								}
							});
						}
					} else {
						// With no details to wait for, both counts are 0 and the check passes at
						// once.
						loadNormalTaskCount = true;
						checkNeedMatchSignTasksOnSd(application, promise);
					}
				}
			}

			@Override
			public void onError(String msg) {
				promise.onErr(0, msg);
				isLoading = false;
			}
		});
	}

	private void checkNeedMatchSignTasksOnSd(Context application, IPromise<Boolean> promise) {
		// Runs the next step only after the ad list has answered and every detail reply has been
		// counted.
		if (loadNormalTaskCount && mLoadNormalDetailCount == mNormalDetailTasksCount) {
			matchSignTasksOnSd(application, promise);
		}
	}

	/**
	 * [推送] 把sd卡中的签到任务列表根据程序的id,对应该程序的详细信息,装配成一一对应 id : 程序的唯一id tasks:
	 * 签到的详细数据列表
	 * <ul>
	 * <li>id : 该程序的唯一ID
	 * <li>is_done : 该任务是否已完成
	 * <li>point : 完成该任务最后获得的积分点数
	 * </ul>
	 * 
	 * @param application
	 *            上下文
	 * @param promise
	 *            加载完成后的回调
	 */
	private void matchSignTasksOnSd(final Context application, final IPromise<Boolean> promise) {

		// Page 0 of the reopen list; its entries carry an app id, name, pack_name, an executable
		// flag and a tasks JSON string.
		DOW.getInstance(application).getReopenAdList(application, 0, new DataListener() {
			@Override
			public void onError(String msg) {
				// Without the sign tasks, the tasks gathered so far are still published, as when no
				// list comes back.
				setDataSource(mMainTasks);
				promise.onSuccess(true);
				isLoading = false;
			}

			@Override
			public void onResponse(Object... args) {
				if (args != null) {
					@SuppressWarnings("unchecked")
					final List<Map<String, Object>> list = (List<Map<String, Object>>) args[0];
					if (list != null) {
						// Remote third-task records are needed to tell which apps have already
						// been downloaded.
						HomeTaskManager.getInstance(application).requestThirdTaskData(
								new DataResponse<List<ThirdTask>>() {
									@Override
									public void onErr(int err_stat, String err_msg) {
										setDataSource(mMainTasks);
										promise.onSuccess(true);
										isLoading = false;
									}

									@Override
									public void onSuccess(List<ThirdTask> t) {
										List<ThirdTask> dms = new ArrayList<ThirdTask>();
										for (ThirdTask td : t) {
											// Keeps only the records of this platform;
											// getThirdTaskRecord reads them below.
											if (td.getPlatformName().equals(MainTask.PLATFORM_DUOMENG)) {
												dms.add(td);
											}
										}
										thirdTasks = dms;
										// Entries without an "id" key are dropped. Within each
										// key, entries keep their reopen-list order.
										Map<String, ArrayList<Map<String, Object>>> signTaskMap = new HashMap<String, ArrayList<Map<String, Object>>>();
										for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
											Map<String, Object> s = it.next();
											// 得到每个Map对象进行遍历
											Set<java.util.Map.Entry<String, Object>> sign = s.entrySet();
											Iterator<java.util.Map.Entry<String, Object>> it_sign = sign.iterator();
											while (it_sign.hasNext()) {
												java.util.Map.Entry<String, Object> entry = it_sign
														.next();
												if (entry.getKey().equals("id")) {
													if (signTaskMap.get("" + entry.getValue()) == null) {
														ArrayList<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
														al.add(s);
														signTaskMap.put("" + entry.getValue(), al);
													} else {
														ArrayList<Map<String, Object>> al = signTaskMap.get(""
																+ entry.getValue());
														al.add(s);
													}
												}
											}
										}
										// 从sign获取到签到任务的json数据,并根据id封装到一个key为id,value为该id所对应签到任务的signTaskMap中

										Set<String> hm = signTaskMap.keySet();
										Iterator<String> it_sign = hm.iterator();
										// Reads back the details saved by saveDuoMengTaskData.
										// Only ids present both there and in the reopen list can
										// become sign tasks.
										List<TaskDataHolder> localTaskDataHolder = getAllLocalTaskDataHolder(new File(
												AppPath.getTaskDataFolder(getContext()) + "/duomeng/src"));

										while (it_sign.hasNext()) {
											String id_sign = it_sign.next();
											for (TaskDataHolder taskDataHolder : localTaskDataHolder) {
												if (id_sign.equals(taskDataHolder.getId())) {
													// The package name and app name come from the first
													// entry of that id's group.
													String packageName = signTaskMap.get(taskDataHolder.getId()).get(0)
															.get("pack_name")
															+ "";
													String thirdTaskName = signTaskMap.get(taskDataHolder.getId())
															.get(0).get("name")
															+ "";
													List<com.lf.mm.control.task.bean.ThirdTask> allRemoteRecord = getThirdTaskRecord(packageName);
													boolean isthirdTaskDone = false;
													if (allRemoteRecord != null) {
														for (com.lf.mm.control.task.bean.ThirdTask dth : allRemoteRecord) {
															// An app counts as done when any of its remote
															// records is a download task.
															if (dth.getTaskType().equals(ITaskApi.TYPE_DOWNLOAD)) {
																isthirdTaskDone = true;
																break;
															}
														}
													}
													// 装配完成，生成MainTask
													if (!isthirdTaskDone) {
														// Apps not yet downloaded are collected by name.
														// init does not clear guolvList, so names from
														// earlier loads stay in it.
														if (!guolvList.contains(thirdTaskName)) {
															guolvList.add(thirdTaskName);
														}

													} else {
														try {
															// Only apps that have been downloaded get sign-in
															// tasks built.
															convertTaskDataHolderToMainTask(
																	signTaskMap.get(taskDataHolder.getId()),
																	taskDataHolder);
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}
											}
										}

										StringBuilder sb = new StringBuilder();
										for (String s : guolvList) {
											sb.append(s + "---");
										}
										// Published even when no sign task matched, so the tasks
										// gathered in the detail step still show.
										setDataSource(mMainTasks);
										promise.onSuccess(true);
										isLoading = false;
									}
								});

					} else {
						// A null list publishes what the detail step gathered.
						setDataSource(mMainTasks);
						promise.onSuccess(true);
						isLoading = false;
					}

				} else {
					setDataSource(mMainTasks);
					promise.onSuccess(true);
					isLoading = false;
				}
			}
		});

	}

	/**
	 * Builds a sign-in MainTask from a saved detail and its reopen entries. Nothing is added
	 * unless at least one entry is executable and a side-task file for this id exists under
	 * duomeng/task. The earlier side tasks from that file are re-linked to the new MainTask, ahead
	 * of the new sign-in ones.
	 */
	protected void convertTaskDataHolderToMainTask(ArrayList<Map<String, Object>> arrayList,
			TaskDataHolder taskDataHolder) throws JSONException {
		boolean jCheck = false;
		for (Map<String, Object> map : arrayList) {
			jCheck = (Boolean) map.get("executable");
			if (jCheck) {
				break;
			}
		}
		if (!jCheck) {
			return;
		}

		MainTask mainTask = new MainTask();
		mainTask.setId(taskDataHolder.getId());
		mainTask.setDetails(taskDataHolder.getDescription());
		mainTask.setIcon(taskDataHolder.getIconUrl());
		mainTask.setPackageName(taskDataHolder.getPackageName());
		List<String> infoImages = taskDataHolder.getInfoImages();
		for (String image : infoImages) {
			mainTask.addInfoImages(image);
		}
		mainTask.setName(taskDataHolder.getName());
		mainTask.setPushFactory(this);
		mainTask.setTempId(MainTask.TEMP_ID_AD);

		IncomeAllocationManager iam = IncomeAllocationManager.getInstance(getContext());
        iam.geThirdTaskMsgByPlatform(this);

		List<SideTask> sideTasks = new ArrayList<SideTask>();
		List<SideTask> oldSide = getAllLocalTask(getContext(), taskDataHolder.getId());
		if (oldSide == null || oldSide.size() == 0) {
			return;
		}
		for (SideTask side : oldSide) {
			side.setMainTask(mainTask);
			sideTasks.add(side);
		}

		for (Map<String, Object> signTaskMap : arrayList) {
			SideTask sideTask = new SideTask();
			sideTask.setAppPackage(taskDataHolder.getPackageName());
			// Only the first object of each entry's tasks array is used.
			String s = signTaskMap.get("tasks").toString();
			JSONArray ja = new JSONArray(s);
			JSONObject jo = (JSONObject) ja.get(0);

			sideTask.setDesc(jo.get("desc") + "");
			sideTask.setId(jo.get("id") + "");
			sideTask.setIncomeNumber(changeUnit((Integer) jo.get("point")));
			// Set on every pass, so the MainTask's money ends up as the last entry's point; for
			// example, 150 gives 1.50.
			mainTask.setMoney(Double.parseDouble(changeUnit((Integer) jo.get("point"))));
			sideTask.setFinished((Boolean) jo.get("is_done"));
			sideTask.setTaskTypeId(ITaskApi.TYPE_SIGNIN);// 自定义的操作类型
			sideTask.setName("我要签到");
			sideTask.setMainTask(mainTask);
			sideTask.setTitle(taskDataHolder.getName());

			sideTasks.add(sideTask);
		}
		mainTask.setSideTasks(sideTasks);
		mMainTasks.add(mainTask);

	}

	/**
	 * [推送] 把多盟返回来的任务数据转换成MainTask,返回一个任务下所有操作的任务list
	 * 
	 * @param duomengData
	 *            多盟返回来数据
	 * @param checkAppCloseTask
	 *            为true且该程序已有记录时不转换
	 * @return {@link MainTask}, {@link SideTask}拼成的任务集合,不转换时为null
	 * @throws JSONException
	 */
	private List<MainTask> convertToMainTask(Map<String, Object> duomengData, boolean checkAppCloseTask)
			throws JSONException {
        // The platform message supplies the title of the download side task.
        IncomeAllocationManager iam = IncomeAllocationManager.getInstance(getContext());
        IncomeAllocationManager.ThirdTaskMsg ttm = iam.geThirdTaskMsgByPlatform(this);
		MainTask mainTask = new MainTask();
		mainTask.setId(duomengData.get("id") + "");
		mainTask.setDetails(duomengData.get("description").toString());
		mainTask.setIcon(duomengData.get("logo").toString());
		mainTask.setPackageName(duomengData.get("pack_name").toString());
		// 实际上thumbnail是一个String数组

		String thumbnail = duomengData.get("thumbnail").toString();
		// An empty array "[]" has no pieces to cut.
		if (thumbnail != null && thumbnail.length() > 2) {
			// Cuts the JSON array text by hand. For ["a\/1.png","b\/2.png"] the brackets are
			// removed, each piece loses its quotes and then its backslashes, giving a/1.png and
			// b/2.png.
			String[] split = thumbnail.substring(1, thumbnail.length() - 1).split(",");
			for (String s : split) {
				String temp = s.substring(1, s.length() - 1);
				temp = temp.replace("\\", "");
				mainTask.addInfoImages(temp);
			}
		}
		mainTask.setName(duomengData.get("name").toString());
		mainTask.setPushFactory(this);
		mainTask.setTempId(MainTask.TEMP_ID_AD);

		List<SideTask> sideTasks = new ArrayList<SideTask>();

		SideTask st_download = new SideTask();
		st_download.setAppPackage(duomengData.get("pack_name").toString());
		st_download.setDownloadUrl(duomengData.get("name").toString());
		st_download.setMainTask(mainTask);
		st_download.setId(duomengData.get("id") + "");
		st_download.setTitle(duomengData.get("name").toString());
		st_download.setTaskStatus(ITaskApi.STATUS_DOWNLOAD_READY);
		st_download.setTaskTypeId(ITaskApi.TYPE_DOWNLOAD);// 操作ID为下载任务的固定ID
		st_download.setVer(duomengData.get("ver").toString());
		st_download.setSize(duomengData.get("size").toString());
		st_download.setName(ttm.getDownTitle());

		JSONArray ja = new JSONArray(duomengData.get("tasks").toString());
		if (ja.length() > 0) {
			// The first tasks entry describes the download step and its reward.
			JSONObject jo = ja.getJSONObject(0);
			String desc = jo.getString("desc");
			int point = jo.getInt("point");

			st_download.setIncomeNumber(changeUnit(point));
			st_download.setDesc(desc);
		}

		// Apps with a ThirdAdRecord entry are skipped when checkAppCloseTask is true. By then the
		// caller has already saved the detail to disk.
		if (ThirdAdRecord.isRecorded(getContext(), duomengData.get("name").toString()) && checkAppCloseTask) {
			return null;
		}

		sideTasks.add(st_download);

		if (ja != null && ja.length() > 0) {
			// Entries from index 1 onward become sign-in side tasks.
			for (int i = 1; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				obj.optString("desc");
				int point = obj.optInt("point");

				SideTask st_sign = new SideTask();
				st_sign.setAppPackage(duomengData.get("pack_name").toString());
				st_sign.setTaskTypeId(ITaskApi.TYPE_SIGNIN);
				st_sign.setVer(duomengData.get("ver") + "");
				st_sign.setName("我要签到");
				st_sign.setSize(duomengData.get("size") + "MB");
				st_sign.setFinished((Boolean) obj.get("is_done"));
				st_sign.setIncomeNumber(changeUnit(point));
				st_sign.setId(obj.get("id") + "");
				st_sign.setDesc(obj.get("desc") + "");
				st_sign.setMainTask(mainTask);

				sideTasks.add(st_sign);
			}
		}

		// The app's total reward comes from the detail's own point; for example, 250.0 gives
		// "2.50", which is parsed back to 2.5.
		mainTask.setMoney(Double.valueOf(changeUnitDouble((Double) duomengData.get("point"))));
		mainTask.setSideTasks(sideTasks);
		mMainTasks.add(mainTask);

		// Returns the whole shared list, which holds the tasks of every app converted in this
		// load, not only this one.
		return mMainTasks;
	}

	// 保存下载,查看任务等数据
	private TaskDataHolder saveDuoMengTaskData(Map<String, Object> dataMap) {
		int id = (Integer) dataMap.get("id");
		String logo = (String) dataMap.get("logo");
		String brife_desc = (String) dataMap.get("brife_desc");
		String pack_name = (String) dataMap.get("pack_name");
		String description = (String) dataMap.get("description");
		String name = (String) dataMap.get("name");
		Double point = (Double) dataMap.get("point");
		String ver = (String) dataMap.get("ver");
		String size = (String) dataMap.get("size");
		String setup_tips = (String) dataMap.get("setup_tips");
		String thumbnail = (String) dataMap.get("thumbnail");
		String subTaskInfo = (String) dataMap.get("tasks");
		TaskDataHolder holder = new TaskDataHolder();
		// HTML markup in the description is reduced to plain text and trimmed.
		holder.setDescription(Html.fromHtml(description).toString().trim());
		holder.setDownloadUrl(name);
		holder.setFilesize(size);
		holder.setIconUrl(logo);
		holder.setId(id + "");
		try {
			// Unlike convertToMainTask, this parses thumbnail as a real JSON array. A bad value is
			// only logged, and the holder is still saved.
			JSONArray ja = new JSONArray(thumbnail);
			int l = ja.length();
			for (int i = 0; i < l; i++) {
				holder.getInfoImages().add(ja.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		holder.setVer(ver);
		holder.setName(name);
		holder.setPackageName(pack_name);
		holder.setSubTaskInfo(subTaskInfo);
		String cate = (String) dataMap.get("cate");
		holder.setCate(cate);

		// Points are divided by 100; for example, 250.0 gives 2.5.
		double doubleYuan = point / 100.0;
		holder.setDownIncome(doubleYuan);

		// 存储任务到本地
		File taskFolder = new File(AppPath.getTaskDataFolder(getContext()) + "/duomeng/src");
		// mkdirs lets the first save create the whole folder tree.
		taskFolder.mkdirs();

		saveTaskDataHolder(taskFolder, holder);

		return holder;

	}

	private List<ThirdTask> getThirdTaskRecord(String packageName) {
		// Returns null while thirdTasks is unset; otherwise it returns this package's records,
		// which may be an empty list.
		List<com.lf.mm.control.task.bean.ThirdTask> dmArr = null;
		if (thirdTasks != null) {
			dmArr = new ArrayList<com.lf.mm.control.task.bean.ThirdTask>();
			for (com.lf.mm.control.task.bean.ThirdTask t : thirdTasks) {
				if (t.getPackageName().equals(packageName)) {
					dmArr.add(t);
				}
			}
		}
		return dmArr;
	}

	@Override
	protected List<TaskDataHolder> getAllLocalTaskDataHolder(File taskFolder) {
		// listFiles gives null when the folder is missing, which yields an empty list. A file that
		// fails to read or parse is skipped on its own.
		File[] files = taskFolder.listFiles();
		List<TaskDataHolder> list = new ArrayList<TaskDataHolder>();

		if (files != null) {
			for (File file : files) {
				try {
					String str = StringUtil.from(file);
					TaskDataHolder holder = new TaskDataHolder(new JSONObject(str));
					list.add(holder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	protected List<SideTask> getAllLocalTask(Context context, String id) {
		// Holds the side tasks that saveTaskToFile wrote for this main id.
		File file = new File(AppPath.getTaskDataFolder(context) + "/duomeng/task/" + id);
		List<SideTask> sideTasks = new ArrayList<SideTask>();
		if (file != null) {
			try {
				String str = StringUtil.from(file);
				// Records are separated by '*', and String.split drops the trailing empty piece,
				// so "A*B*" gives two records. A read or parse error is logged, and the tasks
				// parsed before it are returned.
				String[] str_split = str.split("\\*");
				if (str_split != null) {
					for (String st : str_split) {
						JSONObject jo = new JSONObject(st);

						SideTask sideTask = new SideTask(jo);
						sideTasks.add(sideTask);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sideTasks;
	}

	@Override
	public String getFactoryName() {
		return "DuoMeng";
	}

	@Override
	public void showTask(SideTask sideTask) {
	}

	@Override
	public void doTask(SideTask sideTask) {

	}

	private String changeUnit(int i) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Converts points to a two-decimal string, dividing in float; for example, 150 gives
		// "1.50".
		return df.format(i / 100.00f);
	}

	private String changeUnitDouble(double i) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Double version of changeUnit; for example, 250.0 gives "2.50".
		return df.format(i / 100.00);
	}

	/**
	 * Stores a side task so that convertTaskDataHolderToMainTask can reload it later.
	 */
	public void saveTaskToFile(Context context, SideTask sideTask) {
		File taskFolder = new File(AppPath.getTaskDataFolder(context) + "/duomeng/task");
		taskFolder.mkdirs();

		// The file is named by the main id, which is the same name getAllLocalTask reads.
		File bingoFile = new File(taskFolder, sideTask.getMainId());

		try {
			// The trailing '*' is the separator that getAllLocalTask splits on.
			String str = sideTask.toString() + "*";
			StringUtil.to(str, bingoFile, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tasks of the current load: replaced in init, filled by both converters and published by
	 * setDataSource.
	 */
	private List<MainTask> mMainTasks;
	/**
	 * DuoMeng third-task records of the current load; null until the sign-task step fetches them.
	 */
	private List<ThirdTask> thirdTasks;
	/**
	 * Names of reopen-list apps that have no download record.
	 */
	private ArrayList<String> guolvList = new ArrayList<String>();

}
