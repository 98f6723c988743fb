/*
 * Persists side tasks in their own private preferences file, keyed by main-task id and task id,
 * and rebuilds them as SideTask objects on read.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.lf.mm.control.task.bean.SideTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 已开始下载但还未上报激活的自家任务记录
 */
public final class RecordOmissionsHelp {

	private static SharedPreferences getSpf(Context context) {
		return context.getSharedPreferences("record_omissions", Context.MODE_PRIVATE);
	}

	public static void addOmissionsRecord(Context context, SideTask sideTask) {
		// The key is mainId_id, so adding the same task again overwrites its entry. The stored
		// text is toString(), which must be JSON that SideTask's constructor can read back.
		getSpf(context).edit().putString(sideTask.getMainId() + "_" + sideTask.getId(), sideTask.toString()).commit();
	}

	public static void removeOmissionsRecord(Context context, SideTask sideTask) {
		getSpf(context).edit().remove(sideTask.getMainId() + "_" + sideTask.getId()).commit();
	}

	public static List<SideTask> getOmissionsRecord(Context context) {
		List<SideTask> list = new ArrayList<SideTask>();
		for (Object value : getSpf(context).getAll().values()) {
			try {
				// An entry that isn't a string or doesn't parse is skipped, and the list order
				// follows getAll, which is not fixed.
				list.add(new SideTask(new JSONObject((String) value)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
