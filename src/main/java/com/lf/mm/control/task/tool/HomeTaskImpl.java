/*
 * Loads home-screen task data from a remote task API through DownloadCenter and reports each
 * result to a DataResponse, posting network callbacks onto the main thread through one shared
 * Handler. requestFinishedTaskData builds a map of main task id to side task id to finish times,
 * and the caller passes that map into requestTaskData. requestTaskData merges the server's task
 * list with recently finished tasks and pending screenshot tasks restored from local storage, then
 * hands the list to getTaskLimit, which drops tasks whose activation cap is reached before calling
 * the response. uploadImage sends a screenshot file and then chains to uploadTaskImage, which
 * records the main task id in the "upload_image_task_id" preference that requestTaskData reads
 * back. requestThirdTaskData keeps its last parsed list in cacheThirdTask for getCacheThirdTask.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.RequestParams;
import com.lf.mm.control.TaskFlowManager;
import com.lf.mm.control.data.AppPath;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.bean.ThirdTask;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.bean.ScreenUser;
import com.mobi.tool.MMData;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one Context, one main-thread Handler and the third-party task cache, so
 * instances share no state with each other.
 */
class HomeTaskImpl {
    private Context context;
    /**
     * Bound to the main looper so that network listeners, which may run on other threads, can
     * deliver DataResponse callbacks on the main thread.
     */
    private Handler handler;

    /**
     * 缓存, 用来保存上次从网络获取到的第三方任务列表
     */
    private List<ThirdTask> cacheThirdTask;


    public HomeTaskImpl(Context context) {
        this.context = context;
        // Using Looper.getMainLooper() rather than the current looper lets the constructor run on
        // any thread, including one with no looper.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 请求第三方任务信息列表
     */
    public void requestThirdTaskData(ScreenUser user, final DataResponse<List<ThirdTask>> response) {


        String url = "https://api.taskhub.example/money/getOtherTask.json";

        // A signed-in, non-anonymous user supplies the stored IMEI; a null or anonymous user falls
        // back to the device IMEI from DeviceData.
        String imei = null;
        if (user != null && !user.isAnonymous()) {
            user.getAccount();
            imei = user.getImei();
        } else {
            imei = DeviceData.getImei(context);
        }
        url += "?imei=" + imei;
        url += "&appKey=" + LocalConsts.APP_KEY;
        // user_id is added for any non-null user, anonymous ones included, while the IMEI choice
        // above treats anonymous users like no user.
        if (user != null) {
            url += "&user_id=" + user.getUserId();
        }

        DownloadTask task = new DownloadTask();
        task.mIsSimple = true;
        // Tag and id are the method name plus the current time in milliseconds, which keeps them
        // apart from earlier requests of the same kind.
        task.mTag = "requestThirdTaskData" + System.currentTimeMillis();
        task.mId = "requestThirdTaskData" + System.currentTimeMillis();
        task.mUrl = url;

        DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {
            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                final List<ThirdTask> result = new ArrayList<>();

                try {
                    // The task list is the "data" array; each element becomes one ThirdTask.
                    JSONArray array = t.getJSONArray("data");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ThirdTask task = new ThirdTask(obj);
                        result.add(task);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cache is replaced even when parsing failed, so a bad response leaves an
                    // empty or partial cache; it is a separate list from result, so the caller
                    // changing the delivered list does not change the cache.
                    cacheThirdTask = new ArrayList<>();
                    cacheThirdTask.addAll(result);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onSuccess(result);
                            }
                        }
                    });
                }
            }

            @Override
            public void onErr(final int status, final String err) {
                // On a network error the cache is left as it was, so getCacheThirdTask keeps
                // returning the previous successful list.
                super.onErr(status, err);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });
            }
        });

    }

    /**
     * 请求任务列表: 服务器返回的任务, 本地保存的8天内完成过但不在服务器列表中的任务,
     * 以及待上传截图的任务, 最后按任务限制过滤
     *
     * @param map      已完成进度情况
     */
    public void requestTaskData(final ScreenUser user, final Map<String, Map<String, List<Long>>> map, final DataResponse<List<MainTask>> response) {

        String url = "https://api.taskhub.example/money/getTaskNew.json";
        String imei = null;
        if (user != null && !user.isAnonymous()) {
            imei = user.getImei();
        } else {
            imei = DeviceData.getImei(context);
        }
        url += "?imei=" + imei;
        // Only the first page of at most 50 tasks is requested.
        url += "&start_page=1&size=" + 50 + "&codeversion=" + 99;


        if (user != null) {
            url += "&user_id=" + user.getUserId();
        }
        url += "&appKey=" + LocalConsts.APP_KEY;

        DownloadTask task = new DownloadTask();
        task.mIsSimple = true;
        task.mTag = "requestTaskData" + System.currentTimeMillis();
        task.mId = "requestTaskData" + System.currentTimeMillis();
        task.mUrl = url;

        Log.i("ccc", "自家   url " + url);

        DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {


            @Override
            public void onErr(final int status, final String err) {
                super.onErr(status, err);
                Log.i("ccc", "自家   err " + err);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                Log.i("ccc", "自家   onSuccess ");

                final List<MainTask> result = new ArrayList<>();
                JSONObject lastParseJson = null;
                try {
                    // A JSON null "data" skips all merging and sends an empty list on to
                    // getTaskLimit; a missing "data" key throws and is handled by the catch below.
                    if (!JSONObject.NULL.equals(t.get("data"))) {
                        // The copy starts with every finished task and loses each one the server
                        // also returns, so after the loop it holds only finished tasks the server
                        // no longer lists. The map argument must not be null, as putAll would
                        // throw.
                        Map<String, Map<String, List<Long>>> outLineTaskMap = new HashMap<>();
                        outLineTaskMap.putAll(map);
                        JSONArray array = t.getJSONArray("data");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject temp = array.getJSONObject(i);
                            lastParseJson = temp;
                            // Finished-progress info is looked up by the server's task_id; when
                            // found, the task is built with that progress.
                            Map<String, List<Long>> finishedMainTaskMap = map.get(temp.getString("task_id"));
                            MainTask mainTask;
                            if (finishedMainTaskMap != null) {
                                mainTask = new MainTask(context, temp, finishedMainTaskMap);
                                outLineTaskMap.remove(temp.getString("task_id"));
                            } else {
                                mainTask = new MainTask(context, temp);
                            }

                            // isNeed filters only server tasks; tasks restored below from local
                            // storage are added without this check.
                            if (mainTask.isNeed(context)) {
                                result.add(mainTask);
                            }
                        }


                        // 已完成但不在服务器列表中的任务
                        if (outLineTaskMap.size() > 0) {
                            Iterator<Map.Entry<String, Map<String, List<Long>>>> paramsIter = outLineTaskMap.entrySet().iterator();

                            while (paramsIter.hasNext()) {
                                Map.Entry<String, Map<String, List<Long>>> param = paramsIter.next();
                                String mainId = param.getKey();
                                // The values built by requestFinishedTaskData are HashMaps, which
                                // this cast relies on.
                                HashMap<String, List<Long>> sideMap = (HashMap<String, List<Long>>) param.getValue();


                                // Finds the earliest finish time across all side tasks of this
                                // main task. If every side list is empty, minTime stays at
                                // Long.MAX_VALUE, the difference below is negative and the task
                                // counts as recent.
                                long minTime = Long.MAX_VALUE;

                                Iterator<Map.Entry<String, List<Long>>> sideParamsIter = sideMap.entrySet().iterator();

                                while (sideParamsIter.hasNext()) {
                                    for (long inTime : sideParamsIter.next().getValue()) {
                                        if (inTime <= minTime) {
                                            minTime = inTime;
                                        }
                                    }
                                }


                                // Whole days since the earliest finish, by integer division of
                                // milliseconds by 86,400,000. For example, 7 days 23 hours gives 7
                                // and the task is restored, while exactly 8 days gives 8 and it is
                                // dropped.
                                long days = (MMData.getDataTime(context).getTime() - minTime) / (1000 * 60 * 60 * 24);

                                // 最早完成时间在8天内, 从本地任务信息中恢复
                                if (days < 8) {
                                    // Restoring needs the task JSON saved earlier through
                                    // TaskFlowManager; without it the task is silently left out.
                                    String taskString = TaskFlowManager.getInstance(context).readTaskById(context, mainId);
                                    if (taskString != null && taskString.length() > 0) {
                                        JSONObject json = new JSONObject(taskString);
                                        MainTask mainTask = new MainTask(context, json, sideMap);
                                        result.add(mainTask);
                                    }
                                }
                            }
                        }
                        // 需要上传的截图
                        SharedPreferences infoSpf = context.getSharedPreferences("spf_task_info", Context.MODE_PRIVATE);
                        String taskIds = infoSpf.getString("upload_image_task_id", "");
                        if (!taskIds.equals("")) {
                            String[] ids = taskIds.split(",");
                            for (String s : ids) {
                                boolean need = true;
                                // A pending-upload id already in result, from the server or from
                                // the restore step above, is not added twice.
                                for (MainTask resultTask : result) {
                                    if (s.equals(resultTask.getId())) {
                                        need = false;
                                    }
                                }
                                if (need) {
                                    String taskString = TaskFlowManager.getInstance(context).readTaskById(context, s);
                                    // A task with no stored JSON cannot be rebuilt, so it is left
                                    // out, as above.
                                    if (taskString == null || taskString.length() == 0) {
                                        continue;
                                    }
                                    // Progress for a pending-upload task comes from the same
                                    // finished map, so it shows its sides as done when the server
                                    // reported them.
                                    Map<String, List<Long>> finishedMainTaskMap = map.get(s);
                                    JSONObject json = new JSONObject(taskString);
                                    MainTask mainTask;
                                    if (finishedMainTaskMap == null) {
                                        mainTask = new MainTask(context, json);
                                    } else {
                                        mainTask = new MainTask(context, json, finishedMainTaskMap);
                                    }
                                    result.add(mainTask);
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; it ends the merge early, and tasks
                    // already added are still marked and passed on in the finally block.
                    if (lastParseJson != null && lastParseJson.has("task_id")) {
                        try {
                            lastParseJson.getString("task_id");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                } finally {


                    // Every task and its side tasks are flagged as home tasks before the limit
                    // check, including restored ones.
                    for (MainTask mainTask : result) {
                        mainTask.setHomeTask(true);
                        List<SideTask> sideTasks = mainTask.getSideTasks();
                        if (sideTasks != null) {
                            for (SideTask sideTask : sideTasks) {
                                sideTask.setHomeTask(true);
                            }
                        }
                    }

                    // The response is not called here; getTaskLimit makes a second request and is
                    // the one that finally reports success or error for this list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getTaskLimit(user, result, response);
                        }
                    });
                }
            }
        });
    }

    /**
     * 网络获取完成情况
     *
     * @param response key      mainTaskId
     *                 value    key:      sideTaskId
     *                 value    完成信息
     */
    public void requestFinishedTaskData(final ScreenUser user, final DataResponse<Map<String, Map<String, List<Long>>>> response) {
        String url = "https://api.taskhub.example/money/getOwnTaskIncome.json";
        String imei = null;
        if (user != null && !user.isAnonymous()) {
            imei = user.getImei();
        } else {
            imei = DeviceData.getImei(context);
        }
        url += "?imei=" + imei;
        url += "&codeversion=" + 99;


        if (user != null) {
            url += "&user_id=" + user.getUserId();
        }
        url += "&appKey=" + LocalConsts.APP_KEY;


        DownloadTask task = new DownloadTask();
        task.mIsSimple = true;
        task.mTag = "requestTaskData" + System.currentTimeMillis();
        task.mId = "requestTaskData" + System.currentTimeMillis();
        task.mUrl = url;

        Log.i("ccc", "自家已完成   url " + url);

        DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {


            @Override
            public void onErr(final int status, final String err) {
                super.onErr(status, err);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);

                // Result shape is main task id to side task id to the list of finish times in
                // milliseconds. For rows (A,s1,d1), (A,s1,d2) and (A,s2,d3) it becomes {A: {s1:
                // [d1, d2], s2: [d3]}}.
                Map<String, Map<String, List<Long>>> subTaskInfo = new HashMap<>();

                try {
                    if (!JSONObject.NULL.equals(t.get("data"))) {
                        JSONArray array = t.getJSONArray("data");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject temp = array.getJSONObject(i);

                            String mainTaskId = temp.getString("task_id");
                            String sideTaskId = temp.getString("entrance_id");
                            String time = temp.getString("time");

                            // Only the date part is read, so each time is midnight of that day in
                            // the device's default time zone; DateFormat.parse(String) ignores
                            // text after the date.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            long finishedTime = format.parse(time).getTime();

                            // A side task finished more than once gets one list entry per row, so
                            // list lengths count completions.
                            if (subTaskInfo.containsKey(mainTaskId)) {
                                Map<String, List<Long>> mainMap = subTaskInfo.get(mainTaskId);
                                if (mainMap.containsKey(sideTaskId)) {
                                    List<Long> list = mainMap.get(sideTaskId);
                                    list.add(finishedTime);
                                } else {
                                    List<Long> list = new ArrayList<>();
                                    list.add(finishedTime);
                                    mainMap.put(sideTaskId, list);
                                }
                            } else {
                                Map<String, List<Long>> mainMap = new HashMap<>();
                                List<Long> list = new ArrayList<>();
                                list.add(finishedTime);
                                mainMap.put(sideTaskId, list);
                                subTaskInfo.put(mainTaskId, mainMap);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Once a response arrives, parse failures never reach onErr: the caller gets a
                    // partial or empty map as a success.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onSuccess(subTaskInfo);
                            }
                        }
                    });
                }

            }

        });

    }

    /**
     * 获取任务限制
     */
    public void getTaskLimit(final ScreenUser user, final List<MainTask> result, final DataResponse<List<MainTask>> response) {
        // Called from requestTaskData with the merged list; result is changed in place and the
        // same list object is what the response receives.
        String url = "https://api.taskhub.example/money/getTaskInstallNum.json";
        String imei = null;
        if (user != null && !user.isAnonymous()) {
            imei = user.getImei();
        } else {
            imei = DeviceData.getImei(context);
        }
        url += "?imei=" + imei;
        url += "&codeversion=" + 99;


        if (user != null) {
            url += "&user_id=" + user.getUserId();
        }
        url += "&appKey=" + LocalConsts.APP_KEY;


        DownloadTask task = new DownloadTask();
        task.mIsSimple = true;
        task.mTag = "requestTaskData" + System.currentTimeMillis();
        task.mId = "requestTaskData" + System.currentTimeMillis();
        task.mUrl = url;

        Log.i("ccc", "getTaskLimit   " + url);


        DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {

            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                Log.i("ccc", "getTaskLimit   onSuccess");
                try {
                    if (!JSONObject.NULL.equals(t.get("data"))) {
                        JSONArray array = t.getJSONArray("data");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject temp = array.getJSONObject(i);
                            LimitTask task = new LimitTask();
                            // The inner try skips one malformed entry without stopping the
                            // remaining ones.
                            try {
                                task.taskId = temp.getString("task_id");
                                task.limitNum = temp.getInt("set_activate_num");
                                task.haveDoNum = temp.getInt("activate_num");
                                // A limit of -1 is never enforced. Otherwise a task is removed
                                // once its activation count reaches the limit: with limit 100,
                                // count 100 removes it and count 99 keeps it.
                                if (task.limitNum != -1 && task.haveDoNum >= task.limitNum) {
                                    removeTask(task, result);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even after an outer JSONException, so the list may be unfiltered or only
                // partly filtered but is still reported as a success.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onSuccess(result);
                        }
                    }
                });
            }


            @Override
            public void onErr(final int status, final String err) {
                // A failed limit request discards the merged list entirely; the caller of
                // requestTaskData receives only the error.
                Log.i("ccc", "getTaskLimit   onErr");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });
                super.onErr(status, err);
            }
        });
    }


    /**
     * user is read without a null check, so it must be non-null. Up to 1000 entries from page 0
     * are requested, and errors reach response.onErr on the main thread.
     */
    public void getUploadTaskInfo(ScreenUser user, final DataResponse<List<MainTask>> response) {
        String url = "https://api.taskhub.example/money/getUploadImageTask.json";
        url += "?codeversion=99";


        url += "&user_id=" + user.getUserId();
        url += "&appKey=" + LocalConsts.APP_KEY;
        url += "&start_page=0";
        url += "&size=1000";


        DownloadTask task = new DownloadTask();
        task.mIsSimple = true;
        task.mTag = "requestTaskData" + System.currentTimeMillis();
        task.mId = "requestTaskData" + System.currentTimeMillis();
        task.mUrl = url;


        DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {

            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }


            @Override
            public void onErr(final int status, final String err) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });
                super.onErr(status, err);
            }
        });
    }

    /**
     * Two steps: the bitmap is uploaded as a file, the server returns its stored icon_url, and
     * uploadTaskImage then links that url to the given main and side task. The final callback
     * comes from uploadTaskImage.
     */
    public void uploadImage(Bitmap image, final ScreenUser user, final String mainTaskId, final String sideTaskId, final DataResponse<Boolean> response) {


        // Null or recycled bitmaps fail at once with -9; this callback runs on the calling thread,
        // not through the handler.
        if (image == null || image.isRecycled()) {
            if (response != null) {
                response.onErr(-9, "请上传正确的截图");
            }
            return;
        }


        File headFolder = AppPath.getUserHeadFolder(context);
        // The same file name is reused on every call, so each upload overwrites the previous
        // temporary image.
        final File tempFile = new File(headFolder, "taskimg.jpg");
        BitmapUtils.saveBitmap(image, tempFile.getAbsolutePath());

        String url = "https://api.taskhub.example/money/moneyUserPicture.json";
        url = url + "?appKey=" + LocalConsts.APP_KEY;


        DownloadTask task = new DownloadTask();

        RequestParams p = new RequestParams();

        try {
            p.addBodyParameter("icon_url", tempFile);
            // Height and width are sent as URL-encoded decimal strings of the bitmap's pixel size.
            p.addBodyParameter("height", URLEncoder.encode(image.getHeight() + "", "UTF-8"));
            p.addBodyParameter("width", URLEncoder.encode(image.getWidth() + "", "UTF-8"));
        } catch (Exception ex) {
            // Failing to build the parameters reports -5 synchronously and sends no request.
            if (response != null) {
                response.onErr(-5, "参数错误");
            }
            return;
        }

        task.requestParams = p;
        task.mUrl = url;
        task.mIsSimple = true;
        task.mTag = "uploadUserPortrait" + System.currentTimeMillis();
        task.mId = "uploadUserPortrait" + System.currentTimeMillis();


        ApiResponseInserter apiResponseInserter = new ApiResponseInserter() {
            @Override
            public void onErr(final int status, final String err) {
                super.onErr(status, err);
                // The temporary file is deleted only on a network error.
                tempFile.delete();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                String path = null;
                try {
                    // "data" is read as a string and parsed again, so the server is expected to
                    // return the object as JSON text; a parse failure becomes error -5.
                    JSONObject data = new JSONObject(t.getString("data"));
                    path = data.getString("icon_url");
                    // The same response object is passed along so the caller gets a single result
                    // covering both requests.
                    uploadTaskImage(user, path, mainTaskId, sideTaskId, response);
                } catch (JSONException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onErr(-5, "上传图片失败");
                            }
                        }
                    });

                    e.printStackTrace();
                }

            }
        };
        DownloadCenter.getInstance(context).start(task, apiResponseInserter);

    }


    /**
     * user must be non-null because its id is read directly; imagePath is the server url from the
     * first upload step.
     */
    public void uploadTaskImage(ScreenUser user, String imagePath, String mainTaskId, String sideTaskId, final DataResponse<Boolean> response) {

        String url = "https://api.taskhub.example/money/addUploadImageTask.json";
        url += "?appKey=" + LocalConsts.APP_KEY;

        url += "&user_id=" + user.getUserId();
        url += "&task_id=" + mainTaskId;
        url += "&entrance_id=" + sideTaskId;
        url += "&icon_url=" + imagePath;

        url += "&package_name=" + context.getPackageName();
        url += "&codeversion=" + 99;
        url += "&version=" + SoftwareData.getVersionName(context);
        url += "&template_name=" + SoftwareData.getMetaData("template", context);
        url += "&template_version=" + SoftwareData.getMetaData("update", context);

        // The main task id is saved before the request is sent, so it stays recorded even if the
        // request fails, and requestTaskData keeps restoring that task.
        SharedPreferences infoSpf = context.getSharedPreferences("spf_task_info", Context.MODE_PRIVATE);
        String taskIds = infoSpf.getString("upload_image_task_id", "");
        if (!taskIds.equals("")) {
            String[] ids = taskIds.split(",");
            boolean need = true;
            // Duplicates are avoided by exact match on each comma-separated id. For example, "a,b"
            // plus c becomes "a,b,c", while "a,b" plus b stays unchanged.
            for (String s : ids) {
                if (s.equals(mainTaskId)) {
                    need = false;
                }
            }
            if (need) {
                SharedPreferences.Editor editor = infoSpf.edit();
                editor.putString("upload_image_task_id", taskIds + "," + mainTaskId);
                // commit writes synchronously, so a requestTaskData call made right after sees the
                // new id.
                editor.commit();
            }
        } else {
            SharedPreferences.Editor editor = infoSpf.edit();
            editor.putString("upload_image_task_id", mainTaskId);
            editor.commit();
        }

        DownloadTask task = new DownloadTask();
        task.mUrl = url;
        task.mIsSimple = true;
        task.mTag = "uploadUserPortrait" + System.currentTimeMillis();
        task.mId = "uploadUserPortrait" + System.currentTimeMillis();
        // This is the only request in this class that sets a cookie path and cookie status.
        task.cookiePath = AppPath.getCookiePath(context);
        task.cookieStatus = 2;


        ApiResponseInserter apiResponseInserter = new ApiResponseInserter() {
            @Override
            public void onErr(final int status, final String err) {
                super.onErr(status, err);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject t) {
                super.onSuccess(t);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            // Any successful response is reported as true; the response body is
                            // not examined.
                            response.onSuccess(true);
                        }
                    }
                });
            }
        };
        DownloadCenter.getInstance(context).start(task, apiResponseInserter);

    }

    /**
     * 接口反馈结果, 任务达到限制
     */
    private void removeTask(LimitTask task, List<MainTask> result) {
        // Only the first task with a matching id is removed. The break leaves the loop right after
        // the removal, before the for-each iterator advances again; every task id must be non-null
        // for equals to be called.
        for (MainTask main : result) {
            if (main.getId().equals(task.taskId)) {
                result.remove(main);
                break;
            }
        }
    }


    /**
     * 返回缓存的数据
     */
    public List<ThirdTask> getCacheThirdTask() {
        // Null until a requestThirdTaskData response has been received; the returned list is the
        // cached instance itself, not a copy.
        return cacheThirdTask;
    }


    /**
     * Holds one entry of the limit response; limitNum -1 disables the cap.
     */
    private class LimitTask {
        public String taskId;
        public int limitNum;
        public int haveDoNum;
    }
}
