/*
 * Base for task sources: each holds a context and a list of main tasks, and subclasses supply
 * loading, running, showing, priority and name. Storing a list also records every task with
 * ApkIconMemoryManager. Two helpers save task data holders as JSON files in a folder and read them
 * back, dropping duplicates by package name.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;

import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.IPromise;
import com.lf.mm.control.tool.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class TuisFactory implements Serializable {
	private Context context;
	private List<MainTask> dataSource;

	public TuisFactory(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 更新
	 */
	public abstract void init(Context activity,
			IPromise<Boolean> promise);

	/**
	 * 执行任务
	 * 
	 * @param side
	 *            任务类
	 */
	public abstract void doTask(SideTask side);

	/**
	 * 展示任务
	 */
	public abstract void showTask(SideTask sideTask);

	/**
	 * 优先级
	 * 
	 * @return
	 */
	public abstract int getPriority();

	/**
	 * 工程名
	 * 
	 * @return
	 */
	public abstract String getFactoryName();

	public abstract boolean isInstall();

	// 服务器推送的接口
	public void tuiSong(MainTask mainTask) {

	}

	public List<MainTask> getDataSource() {
		return dataSource;
	}

	public void setDataSource(List<MainTask> dataSource) {
		this.dataSource = dataSource;

		// A null list is stored as it is and skips icon registration.
		if (dataSource != null) {
			ApkIconMemoryManager iconManager = ApkIconMemoryManager
					.getInstance(context);
			for (MainTask task : dataSource) {
				iconManager.addRecord(task);
			}
		}

	}

	public static void clear() {

	}

	public Context getContext() {
		return context;
	}

	protected void saveTaskDataHolder(File folder, TaskDataHolder data) {
		// The file is named by the holder's id, so saving a holder with an existing id overwrites
		// that file; write errors are logged and dropped.
		folder.mkdirs();
		File bingoFile = new File(folder, data.getId());
		try {
			StringUtil.to(data.toJson().toString(), bingoFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected List<TaskDataHolder> getAllLocalTaskDataHolder(File folder) {

		// listFiles returns null for a missing or unreadable folder, and that case yields an empty
		// list.
		File[] files = folder.listFiles();

		List<TaskDataHolder> result = new ArrayList<TaskDataHolder>();

		if (files != null) {
			for (File file : files) {
				try {
					// Only names containing a dot are read; files that fail to read or parse are
					// logged and skipped.
					if (file.getName().contains(".")) {
						String content = StringUtil.from(file);
						TaskDataHolder holder = new TaskDataHolder(
								new JSONObject(content));
						result.add(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 按包名去重，保留先出现的
		List<TaskDataHolder> temp = new ArrayList<TaskDataHolder>();
		// Which duplicate is kept depends on the order listFiles returns, and that order is not
		// defined by the platform.
		for (TaskDataHolder taskDataHolder : result) {
			String pkgName = taskDataHolder.getPackageName();
			boolean isNeed = true;
			for (TaskDataHolder innerTask : temp) {
				if (innerTask.getPackageName().equals(pkgName)) {
					isNeed = false;
					break;
				}
			}
			if (isNeed)
				temp.add(taskDataHolder);
		}

		return temp;
	}

}
