/*
 * Records, for each side task, a finished status and whether its income was posted, and persists
 * all records as a JSON array in flow.json under the task folder. The map is loaded once when the
 * singleton is built and rewritten in full after every save, so the file mirrors the in-memory
 * map. The same class also stores and reads raw per-task JSON in files named after the task id.
 */
package com.lf.mm.control;

import android.content.Context;

import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.StringUtil;
import com.lf.mm.data.consts.PathCenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskFlowManager {

    private static TaskFlowManager mTaskFlowManager;

    /**
     * Keys are built as "" + mainId + id, so main id 12 with side id 3 gives "123". The read path
     * rebuilds the same key from each stored bean.
     */
    private HashMap<String, TaskStatusBean> mTaskList = new HashMap<String, TaskStatusBean>();

    /**
     * Only these two status values count toward the ratio; records with any other status are
     * skipped.
     */
    public static final int TASK_FINISHEDSTATUS_FULL = 100;

    public static final int TASK_FINISHEDSTATUS_LACK = 49;

    private TaskFlowManager(Context context) {

        readAllTaskStatue(context);
    }

    public static TaskFlowManager getInstance(Context context) {
        if (mTaskFlowManager == null) {
            mTaskFlowManager = new TaskFlowManager(context);
        }
        return mTaskFlowManager;
    }

    public List<TaskStatusBean> getNeedSubmitIncomeTask() {
        ArrayList<TaskStatusBean> list = new ArrayList<TaskStatusBean>();

        return list;
    }

    public void submitIncomeTask(Context context) {

    }

    /**
     * Both arguments are unused; the result is the ratio over all stored records.
     */
    public double getTaskInterfaceCondition(Context context, SideTask sideTask) {

        return computeTaskFullFinishedStatus();
    }

    /**
     * Synchronized together with saveTaskIncomeSuccess, so the map and the file are never updated
     * by two saves at once. A missing record is created from the side task; an existing one keeps
     * its other fields and only its status changes.
     */
    public synchronized void saveTaskFinishedStatue(Context context, SideTask sideTask, int status) {

        if (mTaskList.get("" + sideTask.getMainId() + sideTask.getId()) == null) {

            TaskStatusBean temp = new TaskStatusBean(sideTask);
            temp.setmTaskFinishedStatus(status);

            mTaskList.put("" + sideTask.getMainId() + sideTask.getId(), temp);
        } else {

            TaskStatusBean temp = mTaskList.get("" + sideTask.getMainId() + sideTask.getId());
            temp.setmTaskFinishedStatus(status);
        }
        writeAllTaskStatue(context);
    }

    public synchronized void saveTaskIncomeSuccess(Context context, SideTask sideTask, boolean status) {

        if (mTaskList.get("" + sideTask.getMainId() + sideTask.getId()) == null) {

            TaskStatusBean temp = new TaskStatusBean(sideTask);
            temp.setPostIncomeSuccess(status);

            mTaskList.put("" + sideTask.getMainId() + sideTask.getId(), temp);
        } else {

            TaskStatusBean temp = mTaskList.get("" + sideTask.getMainId() + sideTask.getId());
            temp.setPostIncomeSuccess(status);
        }

        writeAllTaskStatue(context);
    }

    private double computeTaskFullFinishedStatus() {
        double ratio = 0.0;
        double full_finished = 0.0;
        double lack_finished = 0.0;
        Iterator<Map.Entry<String, TaskStatusBean>> iter = mTaskList.entrySet().iterator();
        while (iter.hasNext()) {

            Map.Entry<String, TaskStatusBean> entry = iter.next();

            TaskStatusBean bean = entry.getValue();

            // Because | binds tighter than &&, this reads as: source "自家" and type "10" or "5".
            // Both type equals calls are always evaluated.
            if (bean.getmTaskFrom().equals("自家") && bean.getmTaskType().equals("10")
                    | bean.getmTaskType().equals("5")) {

                if (bean.getmTaskFinishedStatus() == TASK_FINISHEDSTATUS_FULL) {
                    full_finished++;
                } else if (bean.getmTaskFinishedStatus() == TASK_FINISHEDSTATUS_LACK) {
                    lack_finished++;
                }
            }
        }
        // With three full and one lack, the ratio is 3 / (3 + 1) = 0.75. With no full records it
        // stays 0.0, which also avoids dividing zero by zero when nothing matches.
        if (full_finished != 0)
            ratio = full_finished / (full_finished + lack_finished);

        return ratio;
    }

    private void readAllTaskStatue(Context context) {

        JSONArray jsonArray = new JSONArray();
        PathCenter pathCenter = new PathCenter(context);
        File f = new File(pathCenter.getTaskFolder(), "flow.json");
        if (f.exists()) {

            try {
                // An unreadable or malformed file falls back to an empty array, which leaves the
                // map empty.
                jsonArray = new JSONArray(StringUtil.from(f));
            } catch (Exception e) {
                jsonArray = new JSONArray();
                e.printStackTrace();
            }
        }

        int num = jsonArray.length();

        for (int i = 0; i < num; i++) {
            try {

                TaskStatusBean taskStatusBean = new TaskStatusBean(new JSONObject(jsonArray.getString(i)));
                mTaskList.put("" + taskStatusBean.getmMainTaskId() + taskStatusBean.getmSideTaskId(),
                        taskStatusBean);

            } catch (JSONException e) {

                e.printStackTrace();
                // Parsing stops at the first bad entry. Records before it are kept, those after it
                // never reach memory, and the next save writes only what was kept.
                break;
            }
        }
    }

    private void writeAllTaskStatue(Context context) {

        JSONArray jsonArray = new JSONArray();

        Iterator<Map.Entry<String, TaskStatusBean>> iter = mTaskList.entrySet().iterator();

        while (iter.hasNext()) {

            Map.Entry<String, TaskStatusBean> entry = iter.next();
            TaskStatusBean bean = entry.getValue();

            jsonArray.put(bean.beanToJSON());
        }

        PathCenter pathCenter = new PathCenter(context);
        File f = new File(pathCenter.getTaskFolder(), "flow.json");
        // mkdirs creates the task folder on the first write. An IOException from the write is only
        // printed.
        f.getParentFile().mkdirs();

        try {
            StringUtil.to(jsonArray.toString(), f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeTaskJson(Context context, String taskId, String json) {
        PathCenter pathCenter = new PathCenter(context);
        File f = new File(pathCenter.getTaskFolder(), taskId + ".json");

        // An existing file is never overwritten, so the first JSON written for a task id is the
        // one kept.
        if (!f.exists()) {
            f.getParentFile().mkdirs();

            try {
                StringUtil.to(json, f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no file exists for the id or when reading it fails.
     */
    public String readTaskById(Context context, String taskId) {
        String strs = null;
        PathCenter pathCenter = new PathCenter(context);
        File f = new File(pathCenter.getTaskFolder(), taskId + ".json");

        if (f.exists()) {
            try {
                strs = StringUtil.from(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strs;
    }

}
