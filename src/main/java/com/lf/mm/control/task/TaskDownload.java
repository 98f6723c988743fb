/*
 * Runs the download step of reward tasks and reports download, install and activation for them.
 * doTask picks a path by the type of the task's push factory. Self-hosted tasks either download
 * the APK through ApkDownLoadTool or open an installed app market. Every other supported type goes
 * to its per-platform holder, which starts that platform's download and keeps a map from a key to
 * a DataHolder so later callbacks can find the task and listener. Two broadcast receivers take
 * over once the package is installed and run doFollowTask, which hands the next task (experience,
 * praise or sign-in) to TaskControlManager and relays its outcome. setTaskListener must be called
 * before doTask, because doTask binds whatever listener is stored at that moment.
 */
package com.lf.mm.control.task;

import aga.fdf.grd.os.df.AppSummaryObject;
import aga.fdf.grd.os.df.DiyAppNotify;
import aga.fdf.grd.os.df.DiyOfferWallManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.dow.android.DOW;

import com.hualfling.AdType;
import com.hualfling.DevInit;
import com.hualfling.OnAddPointsListener;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.NetWorkManager;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.ApkDownloadManager;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.MultiFunDownload;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.TaskFlowManager;
import com.lf.mm.control.ad.tool.ApkDownLoadTool;
import com.lf.mm.control.data.AppPath;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.bean.TaskEntry;
import com.lf.mm.control.task.tool.CPCTaskTuis;
import com.lf.mm.control.task.tool.DianLeTaskTuis;
import com.lf.mm.control.task.tool.DuoMengTaskTuis;
import com.lf.mm.control.task.tool.HomeTaskTuis;
import com.lf.mm.control.task.tool.RecordOmissionsHelp;
import com.lf.mm.control.task.tool.TaskRecordManager;
import com.lf.mm.control.task.tool.TuisFactory;
import com.lf.mm.control.task.tool.WapsTaskTuis;
import com.lf.mm.control.task.tool.YouMiTaskTuis;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.ThirdAdJh;
import com.lf.mm.control.tool.ThirdAdRecord;
import com.lfwx.tools.AppConnect;
import com.lfwx.tools.AppListener;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts and tracks APK download tasks for several ad platforms and reports download, install and
 * activation. The holders and receivers are static and created only by the first instance, so
 * their inner-class code always uses that first instance's context, handler and income manager;
 * the task and listener they report on are the ones each call bound.
 */
public class TaskDownload extends ITaskApi {
    private static final String TAG = "TaskDownload";
    /**
     * The holders keep their maps across instances, so a download started through one instance can
     * still report to its listener after a later instance is created.
     */
    private static DianLeDownloadHolder dianLeDownloadHolder;
    private static WapsDownloadHolder wapsDownloadHolder;
    private static ThirdUDownloadHolder thirdUDownloadHolder;
    private static DuoMengDownloadHolder duomengDownloadHolder;
    private static CPCDownloadHolder cpcDownloadHolder;
    /**
     * Handles the app's own do.task.* broadcasts for self-hosted downloads. Its entries are keyed
     * by the task entry's hashCode.
     */
    private static DownloadReceiver downloadReceiver;
    /**
     * Handles system package-installed broadcasts for third-party platform tasks. Its entries are
     * keyed by the "package:" data string.
     */
    private static ThirdPartyDownloadReceiver thirdPartyDownloadReceiver;
    private static TaskCacheHolder taskCacheHolder;
    /**
     * Built on the main looper. Most SDK and receiver callbacks post through it so that listeners
     * run on the main thread.
     */
    private Handler handler;
    private IncomeManager incomeManager;
    /**
     * Read by doTask when it binds tasks to the holders and receivers, so it has to be set before
     * doTask runs.
     */
    private ITaskListener taskListener;
    private YoumiIncomeManager thirdUIncomeManager;

    /**
     * Builds the shared holders and receivers on first use only. The first construction in a
     * process also reports any activations that were recorded but never sent.
     */
    public TaskDownload(Context context) {
        super(context);
        // Kept for the activation and completion requests made from the receivers and from
        // doFollowTask.
        incomeManager = IncomeManager.getInstance(context);
        handler = new Handler(Looper.getMainLooper());

        // Each holder is created only while its static field is still null, so later instances
        // reuse the existing ones.
        if (dianLeDownloadHolder == null) {
            dianLeDownloadHolder = new DianLeDownloadHolder();
        }
        if (wapsDownloadHolder == null) {
            wapsDownloadHolder = new WapsDownloadHolder();
        }
        if (thirdUDownloadHolder == null) {
            thirdUDownloadHolder = new ThirdUDownloadHolder();
        }
        if (duomengDownloadHolder == null) {
            duomengDownloadHolder = new DuoMengDownloadHolder();
        }
        if (cpcDownloadHolder == null) {
            cpcDownloadHolder = new CPCDownloadHolder();
        }
        // //////////////////////////自由下载状态接收/////////////////////
        IntentFilter fil = null;
        // Registration and the replay of pending activations sit inside this null check, so both
        // run once per process.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            fil = new IntentFilter();
            fil.addAction("do.task.install");
            fil.addAction("do.task.refresh");
            fil.addAction("do.task.over");
            fil.addAction("do.task.start");
            fil.addAction("do.task.startactivity");
            fil.addAction("do.task.package.add");
            // From API 33 a receiver for app-defined actions must declare whether it is exported.
            // Not exported means only this app can send these do.task.* actions; before 33 the
            // app's signature-level permission does the same.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(downloadReceiver, fil, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before API 33 the receiver is guarded by a permission named by the package name
                // followed by PERMISSION_TASK_BROADCAST, so senders without it are not delivered
                // to it.
                context.getApplicationContext().registerReceiver(downloadReceiver, fil, context.getPackageName() + PERMISSION_TASK_BROADCAST, null);
            }

            // 模拟还原没有入激活的任务。
            List<SideTask> temp = RecordOmissionsHelp.getOmissionsRecord(context);
            // Each record here was added at a do.task.start for an app whose title was not yet in
            // self_install_app, and was not removed by an activation. Each one is reported now as
            // a self-hosted activation: analytics events first, then the activation request, then
            // removal of the record.
            if (temp != null) {
                for (int i = 0; i < temp.size(); i++) {
                    SideTask tempSide = temp.get(i);
                    // These are the same event keys used on the do.task.startactivity path, so a
                    // replayed activation counts the same as a live one.
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "activite_self_software")), tempSide.getTitle());
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "jh")), tempSide.getMainId());
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), "自家");

                    MobclickAgent.onEvent(context, context.getString(R.string(context, "jh_name")), tempSide.getTitle());
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "home_jh")), tempSide.getTitle());
                    // 回掉
                    try {
                        // Both callbacks are empty, so the result of the request has no effect on
                        // what happens next.
                        incomeManager.requestTasksJh(tempSide, new DataResponse<Boolean>() {
                            @Override
                            public void onSuccess(Boolean t) {

                            }

                            @Override
                            public void onErr(int status, String err) {

                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The record is removed whether or not the request succeeded, so each pending
                    // activation is replayed at most once.
                    RecordOmissionsHelp.removeOmissionsRecord(context, tempSide);
                }
            }
        }
        // /////////////////////////////第三方下载状态接收////////////////////////
        if (thirdPartyDownloadReceiver == null) {
            thirdPartyDownloadReceiver = new ThirdPartyDownloadReceiver();
            fil = new IntentFilter();
            fil.addAction("android.intent.action.PACKAGE_ADDED");
            // Package-installed broadcasts carry a "package:" URI as their data. A filter without
            // this scheme would not match them.
            fil.addDataScheme("package");
            context.getApplicationContext().registerReceiver(thirdPartyDownloadReceiver, fil);
        }

    }

    /**
     * Chooses a download path for the current sideTask by the class of its main task's push
     * factory. A null sideTask, or a factory of any other class, does nothing and calls no
     * listener.
     */
    @Override
    public void doTask(final Context curContext) {
        if (sideTask != null) {
            // The instanceof chain is checked in order, and only the first matching branch runs.
            TuisFactory tuisFactory = sideTask.getMainTask().getPushFactory();
            if (tuisFactory instanceof HomeTaskTuis) {
                //增加安装检查
                String platforms = sideTask.getEntry().getIntent().getStringExtra("platform");
                // With no market list, the APK is downloaded directly and progress comes back
                // through the do.task.* broadcasts.
                if (platforms == null || platforms.equals("")) {
                    //platform 为null选择包装渠道下载
                   toDo(context, sideTask.getEntry());
                    downloadReceiver.setData(sideTask, taskListener);
                }else {
                    // 解析主流应用市场配置
                    String[] tarMarkets = null;
                    if (platforms != null) {
                        // Example: " a||b " trims to "a||b" and splits into "a", "", "b". The
                        // empty middle key is skipped by the check below.
                        tarMarkets = platforms.trim().split("\\|");
                    }
                    // 检查对应主流应用市场安装情况
                    boolean haveMarket = false;
                    // haveMarket becomes true at the first key whose market package is installed.
                    // Unknown keys and markets that are not installed are passed over.
                    if (tarMarkets != null && tarMarkets.length > 0) {
                        for (String tarMarket : tarMarkets) {
                            if (tarMarket != null && !"".equals(tarMarket)) {
                                // A key missing from MARKET_MAP gives null and is treated like a
                                // market that is not installed.
                                String pkg = TaskPraise.MARKET_MAP.get(tarMarket);
                                if (pkg != null) {
                                    if (ApkUtil.isInstall(context, pkg)) {
                                        haveMarket = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // 根据安装检查结果跳转主流应用市场or自主下载
                    if (haveMarket) {
                        // downloadByPlatform checks the market list again and opens the first
                        // installed market it finds.
                        downloadByPlatform();
                    } else {
                       toDo(context, sideTask.getEntry());
                        // If none of the listed markets is installed, the APK is downloaded
                        // directly, as in the empty-list case.
                        downloadReceiver.setData(sideTask, taskListener);
                    }
                }
            } else if (tuisFactory instanceof YouMiTaskTuis) {
                // Each third-party branch starts only with a network connection. Offline, the
                // listener gets onFail with a network message and nothing is bound.
                if (NetWorkManager.getInstance(context).isConnect()) {
                    // The binding is made before start, because start removes it again when the
                    // app is already installed. In the other order, a later install broadcast
                    // would run the follow task a second time.
                    thirdPartyDownloadReceiver.setData(sideTask, taskListener);
                    // curContext is passed because this holder casts it to Activity for the
                    // offer-wall SDK.
                    thirdUDownloadHolder.start(sideTask, taskListener, curContext);
                } else {
                    if (taskListener != null) {
                        taskListener.onFail(sideTask, "请检查网络");
                    }
                }
            } else if (tuisFactory instanceof DianLeTaskTuis) {
                if (NetWorkManager.getInstance(context).isConnect()) {
                    thirdPartyDownloadReceiver.setData(sideTask, taskListener);
                    dianLeDownloadHolder.start(sideTask, taskListener);
                } else {
                    if (taskListener != null) {
                        taskListener.onFail(sideTask, "请检查网络");
                    }
                }
            } else if (tuisFactory instanceof WapsTaskTuis) {
                if (NetWorkManager.getInstance(context).isConnect()) {
                    thirdPartyDownloadReceiver.setData(sideTask, taskListener);
                    wapsDownloadHolder.start(sideTask, taskListener);
                } else {
                    if (taskListener != null) {
                        taskListener.onFail(sideTask, "请检查网络");
                    }
                }
            } else if (tuisFactory instanceof DuoMengTaskTuis) {
                if (NetWorkManager.getInstance(context).isConnect()) {
                    thirdPartyDownloadReceiver.setData(sideTask, taskListener);
                    // This passes the instance's own context, not curContext.
                    // DuoMengDownloadHolder casts it to Activity, so that context must be an
                    // Activity.
                    duomengDownloadHolder.start(context, sideTask, taskListener);
                } else {
                    if (taskListener != null) {
                        taskListener.onFail(sideTask, "请检查网络");
                    }
                }
            } else if (tuisFactory instanceof CPCTaskTuis) {
                if (NetWorkManager.getInstance(context).isConnect()) {
                    thirdPartyDownloadReceiver.setData(sideTask, taskListener);
                    // Here the task's download URL field holds JSON with landing and click
                    // addresses, which CPCDownloadHolder parses.
                    cpcDownloadHolder.start(context, sideTask, taskListener);
                } else {
                    if (taskListener != null) {
                        taskListener.onFail(sideTask, "请检查网络");
                    }
                }
            }
        }

    }

    // 跳转到第三方下载
    public void downloadByPlatform() {
        // If the target app is already installed, this goes straight to the follow task. Otherwise
        // it opens the details page of the first listed market that is installed. When no listed
        // market is installed, nothing happens and no listener is called.
        String tarApp = sideTask.getAppPackage();// 要下载的APP
        if (ApkUtil.isInstall(context, tarApp)) {
            // 跟任务
            doFollowTask(sideTask, taskListener, context);
        } else {
            // The market list is read again here, because this method can also be called on its
            // own without doTask's checks.
            String platforms = sideTask.getEntry().getIntent().getStringExtra("platform");
            String[] tarMarkets = null;
            if (platforms != null) {
                tarMarkets = platforms.trim().split("\\|");
            }
            // 检查对应主流应用市场安装情况
            if (tarMarkets != null && tarMarkets.length != 0) {
                for (String tarMarket : tarMarkets) {
                    if (tarMarket != null && !"".equals(tarMarket)) {
                        String pkg = TaskPraise.MARKET_MAP.get(tarMarket);
                        if (pkg != null) {
                            // Only the first installed market gets the jump, because of the break
                            // below.
                            if (ApkUtil.isInstall(context, pkg)) {
                            	// 记录传人的渠道id
                                SharedPreferences taskProgress = context.getSharedPreferences("spf_task_progress", Context.MODE_PRIVATE);
                                // The value 1 stored under the main id marks the task as routed
                                // through a market. The do.task.package.add branch checks for
                                // exactly this value before it reports the install.
                                taskProgress.edit().putInt(sideTask.getMainId(), 1).commit();

                                // Binding to downloadReceiver lets the later do.task.package.add
                                // broadcast find this task by the entry's hashCode.
                                downloadReceiver.setData(sideTask, taskListener);
                                Uri uri = Uri.parse("market://details?id=" + tarApp);// 应用市场详情页
                                Intent intent = new Intent();
                                intent.setData(uri);
                                intent.setPackage(pkg);
                                // FLAG_ACTIVITY_NEW_TASK is needed because this context may not be
                                // an Activity, and Android needs a new task to start an activity
                                // from outside one.
                                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a direct download of the entry's source URL. The entry's hashCode serves as the
     * download id, which is the same key DownloadReceiver.bindData uses.
     */
    private void toDo(Context context, TaskEntry taskEntry) {
        // The package name passed here is taken from the entry's intent, not from the side task.
        MultiFunDownload funDownload = ApkDownLoadTool.loadApk(context, taskEntry.getSrcUrl(), taskEntry.getIntent().getPackage(), taskEntry.hashCode());
        funDownload.start();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The start time is the moment of saving, not the moment the task began.
        savedInstanceState.putLong("startTime", System.currentTimeMillis());
        // DEFAULT_TASKTIME, 60000 ms, is saved as the task's time allowance, next to the moment of
        // saving.
        savedInstanceState.putLong("taskTime", DEFAULT_TASKTIME);
        if (sideTask != null) {
            savedInstanceState.putString("json", sideTask.toString());
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void setTaskListener(ITaskListener taskListener) {
        // Only tasks started after this call use the new listener. Holders and receivers keep the
        // listener that was bound when each task started.
        this.taskListener = taskListener;
    }

    // 下载安装完成后的后续任务
    private void doFollowTask(final SideTask sideTask, final ITaskListener listener, Context curContext) {
        // Each branch below gives this manager a task and a listener and then calls doTask, in
        // that order.
        TaskControlManager ssTaskManager = TaskControlManager.getInstance(context);
        // Only the download, redownload-praise and redownload-sign-in types have a follow-up. Any
        // other type returns with no callback.
        if (TYPE_DOWNLOAD.equals(sideTask.getTaskTypeId())) {
            // A copy is retyped as an experience task, so the original still has the download type
            // for the listener and for the completion report.
            final SideTask exp = new SideTask(sideTask);
            exp.setFinished(false);
            // The copy starts unfinished. It and the original are marked finished only after the
            // completion request succeeds.
            exp.setTaskTypeId(TYPE_EXP);
            ssTaskManager.setSideTask(exp);
            // When the experience task finishes, this listener reports completion to the server
            // and only then tells the caller the download task is finished.
            ssTaskManager.setTaskListener(new ITaskListener() {
                @Override
                public void onProgress(SideTask task, int progress) {
                }

                @Override
                public void onFinished(SideTask task) {
                    // Tasks whose platform name matches here report through the wall-task request.
                    // Its callbacks go to the passed listener and are not posted to the handler,
                    // unlike the other branch.
                    if (sideTask.getMainTask().getPlatformName().equals(MainTask.PLATFORM_CPC)) {
                        // The wall-task request also gets the income number, whether the task has
                        // the download type, and the platform name.
                        incomeManager.requestCompletedWallTasks(sideTask, sideTask.getIncomeNumber(),
                                TYPE_DOWNLOAD.equals(sideTask.getTaskTypeId()), sideTask.getMainTask().getPlatformName(),
                                new DataResponse<Boolean>() {
                                    @Override
                                    public void onErr(int status, String err) {
                                        if (listener != null) {
                                            // The error text is shown as a toast, but only when
                                            // there is a listener to notify.
                                            Toast.makeText(context, err, Toast.LENGTH_LONG).show();
                                            listener.onFail(sideTask, err);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Boolean t) {
                                        // Both the copy and the original are marked finished
                                        // before the caller's listener hears onFinished.
                                        exp.setFinished(true);
                                        sideTask.setFinished(true);
                                        MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_exp")),
                                                sideTask.getMainTask().getPlatformName());
                                        if (listener != null) {
                                            listener.onFinished(sideTask);
                                        }
                                    }
                                });
                    } else {
                        // In this branch the success and error results are posted to the main
                        // thread before they reach the listener.
                        incomeManager.requestCompletedTasks(sideTask, new DataResponse<Boolean>() {
                            @Override
                            public void onSuccess(Boolean t) {
                                MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_exp")),
                                        sideTask.getMainTask().getPlatformName());
                                // The analytics event is sent from the callback's own thread, and
                                // the state change and listener call follow on the main thread.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        exp.setFinished(true);
                                        sideTask.setFinished(true);
                                        if (listener != null) {
                                            listener.onFinished(sideTask);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onErr(int status, final String err) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onFail(sideTask, err);
                                        }
                                    }
                                });
                            }
                        });
                        // 自家任务完成后保存主任务数据
                        MainTask main = task.getMainTask();
                        // The main task's JSON is written right after the completion request is
                        // started, without waiting for its result. This happens only for
                        // self-hosted main tasks that have JSON.
                        if (main.getPushFactory() instanceof HomeTaskTuis && main.getMainTaskJson() != null) {
                            TaskFlowManager.getInstance(context).writeTaskJson(context, main.getId(),
                                    main.getMainTaskJson().toString());
                        }
                    }
                }

                @Override
                public void onFail(final SideTask task, final String err) {
                    // Failures of the experience task go to the caller unchanged, on the main
                    // thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFail(task, err);
                            }
                        }
                    });
                }
            });
            // curContext is handed to the manager, so the follow task runs against the caller's
            // context rather than the instance's.
            ssTaskManager.doTask(curContext);
        } else if (TYPE_REDOWNLOAD_PRAISE.equals(sideTask.getTaskTypeId())) {
            // The caller's own task is retyped in place. A later call with the same task no longer
            // matches this branch, or any other, and returns with no callback.
            sideTask.setTaskTypeId(TYPE_PRAISE);
            ssTaskManager.setSideTask(sideTask);
            ssTaskManager.setTaskListener(new ITaskListener() {
                @Override
                public void onProgress(SideTask task, int progress) {
                }

                @Override
                public void onFinished(final SideTask task) {
                    // The praise task's results are only relayed to the caller on the main thread,
                    // with no server request made here.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFinished(task);
                            }
                        }
                    });
                }

                @Override
                public void onFail(final SideTask task, final String err) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFail(task, err);
                            }
                        }
                    });
                }
            });
            // This runs the praise task that was just set.
            ssTaskManager.doTask(curContext);
        } else if (TYPE_REDOWNLOAD_SIGNIN.equals(sideTask.getTaskTypeId())) {
            // 找到未完成的签到子任务
            List<SideTask> tasks = sideTask.getMainTask().getSideTasks();
            // The first sign-in sub-task of the same main task that is not finished is chosen. If
            // there is none, nothing runs and no listener is called.
            SideTask sign = null;
            // getSideTasks must not be null, because the loop reads it directly.
            for (SideTask task : tasks) {
                if (task.getTaskTypeId().equals(TYPE_SIGNIN) && !task.isFinished()) {
                    sign = task;
                    break;
                }
            }
            if (sign != null) {
                sign.setTaskTypeId(TYPE_SIGNIN);
                ssTaskManager.setSideTask(sign);
                ssTaskManager.setTaskListener(new ITaskListener() {
                    @Override
                    public void onProgress(SideTask task, int progress) {
                    }

                    @Override
                    public void onFinished(final SideTask task) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFinished(task);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final SideTask task, final String err) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFail(task, err);
                                }
                            }
                        });
                    }
                });
                // The sign-in task's results are relayed like the praise branch: posted to the
                // main thread and passed through unchanged.
                ssTaskManager.doTask(curContext);
            }
            return;
        }
    }

    /**
     * Starts an offer-wall SDK download for a task and relays the SDK's progress and success to
     * the bound listener. A new SDK listener is registered on every start.
     */
    public class DuoMengDownloadHolder {
        /**
         * Keyed by side task id. Progress reads the entry, and success removes it so that success
         * is reported once.
         */
        private Map<String, DataHolder> downloaddata = new ConcurrentHashMap<String, DataHolder>();
        /**
         * Keyed by app package and filled on each start.
         */
        private Map<String, DataHolder> taskmissiondata = new ConcurrentHashMap<String, DataHolder>();

        public void start(final Context context, final SideTask sideTask, final ITaskListener listener) {
            // 下载
            DataHolder downLoaddataHolder = new DataHolder(listener, sideTask);
            // 渠道
            DataHolder missionLoaddataHolder = new DataHolder(listener, sideTask);

            // Both entries are stored before anything else, so callbacks that arrive during start
            // can already find the task.
            downloaddata.put(sideTask.getId(), downLoaddataHolder);
            taskmissiondata.put(sideTask.getAppPackage(), missionLoaddataHolder);

            // A finished download is detected by a file named after the task title in the public
            // Downloads folder.
            File bin = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    sideTask.getTitle() + ".apk");
            // isComplete decides whether that file counts as a finished download.
            boolean isDownloadOver = ApkUtil.isComplete(context, bin.getAbsolutePath());
            // For an app that is already installed, the follow task runs at once and both bindings
            // are dropped, so neither the SDK's success callback nor an install broadcast reports
            // it again.
            if (ApkUtil.isInstall(context, sideTask.getAppPackage())) {
                doFollowTask(sideTask, listener, context);
                downloaddata.remove(sideTask.getId());
                thirdPartyDownloadReceiver.removeData(sideTask);
            } else {
                if (!isDownloadOver) {
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "download_start")), sideTask.getMainId());
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_start")), "多盟");
                }
            }

            // This also fires when the app is installed, so the listener can get onFinished here
            // as well as from the follow task started above.
            if (isDownloadOver || ApkUtil.isInstall(context, sideTask.getAppPackage())) {
                sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                if (listener != null) {
                    listener.onFinished(sideTask);
                }
            }

            // The callbacks here ignore the id they are given and act on the sideTask captured by
            // this start call.
            cn.dow.android.listener.DownloadListener mDownloadListener = new cn.dow.android.listener.DownloadListener() {
                @Override
                public void onDownloadStart(int id) {
                }

                @Override
                public void onProgressChange(final int id, long fileSize,
                                             long downloadedSize) {
                    // Example: 2,500 bytes of 10,000 gives 100 * 2500 / 10000 = 25. The 100L keeps
                    // the product in long arithmetic so large files do not overflow int.
                    final int percent = (int) (100L * downloadedSize / fileSize);
                    // The lookup uses the captured task's id, not the callback's id. It happens
                    // off the main thread and is then used inside the posted runnable.
                    final DataHolder dataHolder = downloaddata.get(sideTask.getId());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (dataHolder != null && dataHolder.listener != null) {
                                dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOADING);
                                dataHolder.listener.onProgress(dataHolder.sideTask, percent);
                            }
                        }
                    });
                }

                @Override
                public void onDownloadSuccess(int id) {
                    // 去页面下载成功
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Removing the entry on the main thread means a repeated success
                            // callback finds nothing and reports nothing.
                            final DataHolder dataHolder = downloaddata.remove(sideTask.getId());

                            if (dataHolder != null) {
                                if (dataHolder.sideTask != null) {
                                    dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);

                                    MobclickAgent.onEvent(context, context.getString(R.string(context, "download_over")), dataHolder.sideTask.getMainId());
                                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_over")), "多盟");
                                }
                                if (dataHolder.listener != null) {
                                    dataHolder.listener.onFinished(dataHolder.sideTask);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFailed(int id, String reason) {
                }

                @Override
                public void onInstallSuccess(int id) {
                }
            };
            // 申请广告下载成功回调广播
            DOW.getInstance(context).registerDownLoadListener(mDownloadListener);
            // The context must be an Activity. No download is requested once the activity is
            // finishing.
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                // The task id must be a decimal integer string, since Integer.valueOf throws on
                // anything else.
                DOW.getInstance(context).download(context, Integer.valueOf(sideTask.getId()), sideTask.getAppPackage());
            }
        }
    }

    /**
     * Starts a platform download by URL and title and tracks it by app package. The SDK's
     * callbacks find the task through that package name.
     */
    class WapsDownloadHolder {
        /**
         * Keyed by app package. Finish and break remove the entry, while percent updates only read
         * it.
         */
        private Map<String, DataHolder> data = new ConcurrentHashMap<String, DataHolder>();

        public void start(final SideTask sideTask, final ITaskListener listener) {

            // The binding is stored before the download starts, so early callbacks can find it.
            data.put(sideTask.getAppPackage(), new DataHolder(listener, sideTask));

            // The download is requested only for apps that are not yet installed.
            if (!ApkUtil.isInstall(context, sideTask.getAppPackage())) {

                AppConnect.getInstance(context).downloadAd_Pri(context,
                        sideTask.getDownloadUrl(), sideTask.getTitle());

            }

            File bin = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    sideTask.getTitle() + ".apk");
            // As with DuoMeng, the finished file is named after the task title in the public
            // Downloads folder.
            boolean isDownloadOver = ApkUtil.isComplete(context, bin.getAbsolutePath());
            if (ApkUtil.isInstall(context, sideTask.getAppPackage())) {
                doFollowTask(sideTask, listener, context);
                data.remove(sideTask.getAppPackage());
                thirdPartyDownloadReceiver.removeData(sideTask);
            } else {
                if (!isDownloadOver) {
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "download_start")), sideTask.getMainId());
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_start")), "万普");
                }
            }

            // Unlike DuoMeng, only a complete file reports onFinished here. An installed app is
            // handled by the follow task alone.
            if (isDownloadOver) {
                sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                if (listener != null) {
                    listener.onFinished(sideTask);
                }
            }

            // The listener is set again on every start. Since it looks tasks up by packageName in
            // the shared map, any one listener serves every bound task.
            AppConnect.getInstance(context).setDownloadListener(new AppListener() {
                // 开始下载
                @Override
                public void onDownloadStart(String appName, String packageName) {

                }

                // 下载完成
                @Override
                public void onDownloadFinish(String appName, String packageName) {
                    // The entry is removed before posting, so a second finish for the same package
                    // is ignored.
                    final DataHolder dataHolder = data.remove(packageName);
                    if (dataHolder != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                                if (dataHolder.listener != null) {
                                    dataHolder.listener.onFinished(dataHolder.sideTask);
                                }
                            }
                        });
                    }
                }

                // 下载失败
                @Override
                public void onDownloadBreak(int id, String appName, String packageName) {
                    // A broken download resets the task to ready and reports a failure. The
                    // binding is gone afterwards, so a retry needs a new start.
                    final DataHolder dataHolder = data.remove(packageName);
                    if (dataHolder != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_READY);
                                if (dataHolder.listener != null) {
                                    dataHolder.listener.onFail(dataHolder.sideTask, "下载失败");
                                }
                            }
                        });
                    }
                }

                // 下载百分比
                @Override
                public void onGetDownloadPercent(final int percent, String appName, String packageName) {
                    // get rather than remove, so every percent update finds the same binding.
                    final DataHolder dataHolder = data.get(packageName);

                    if (dataHolder != null) {
                        // The status changes on the SDK's thread, and only the listener call is
                        // posted to the main thread.
                        dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOADING);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                dataHolder.listener.onProgress(dataHolder.sideTask, percent);
                            }
                        });
                    }
                }

            });
        }

    }

    /**
     * Starts a platform download and shows estimated progress from a helper thread, because the
     * SDK's callback only reports points added or failed.
     */
    class DianLeDownloadHolder {
        /**
         * Keyed by the task's download URL.
         */
        private Map<String, DataHolder> data = new ConcurrentHashMap<String, DataHolder>();
        /**
         * One progress thread per download URL. A repeated start reuses the running thread and
         * only gives it a new holder.
         */
        private Map<String, DianLeDownloadProgress> progressTip = new ConcurrentHashMap<String, DianLeDownloadProgress>();

        public void start(SideTask sideTask, ITaskListener listener) {

            // Repeated starts for the same URL replace the earlier binding.
            data.put(sideTask.getDownloadUrl(), new DataHolder(listener, sideTask));
            DianLeDownloadProgress progress = progressTip.get(sideTask.getDownloadUrl());

            // A new thread is started only when none is running for this URL. Finished threads
            // remove themselves from progressTip, so a later start gets a fresh one.
            if (progress == null) {
                progress = new DianLeDownloadProgress();
                progress.dataHolder = new DataHolder(listener, sideTask);
                progress.start();
                progressTip.put(sideTask.getDownloadUrl(), progress);
            } else {
                // Progress from the running thread now goes to the newest listener.
                progress.dataHolder = new DataHolder(listener, sideTask);
            }
            String downloadUrl = null;
            AdType adType = null;
            // Download tasks use the task's own URL with the list ad type. Redownload-sign-in
            // tasks use the URL of the first unfinished sign-in sub-task. Any other type leaves
            // both the URL and the ad type null.
            if (sideTask.getTaskTypeId().equals(TYPE_DOWNLOAD)) {
                downloadUrl = sideTask.getDownloadUrl();
                adType = AdType.ADLIST;
            } else if (sideTask.getTaskTypeId().equals(TYPE_REDOWNLOAD_SIGNIN)) {

                // The redownload-sign-in case needs an unfinished sign-in sub-task, because
                // signTask is dereferenced below without a null check.
                List<com.lf.mm.control.task.bean.SideTask> subTasks = sideTask.getMainTask().getSideTasks();
                com.lf.mm.control.task.bean.SideTask signTask = null;
                for (com.lf.mm.control.task.bean.SideTask temp : subTasks) {
                    if (temp.getTaskTypeId().equals(TYPE_SIGNIN)) {
                        if (!temp.isFinished()) {
                            signTask = temp;
                            break;
                        }
                    }
                }
                // The URL sent to the SDK here can differ from the task's own URL, which is still
                // the key in data and progressTip.
                downloadUrl = signTask.getDownloadUrl();

                // The sub-task's tag picks the ad type: "0" for sign-in, "1" for timed, "2" for
                // install. Any other tag leaves the ad type null.
                if ("0".equals(signTask.getTag())) {
                    adType = AdType.ADSIGNTASKLIST;
                } else if ("1".equals(signTask.getTag())) {
                    adType = AdType.ADTIMETASKLIST;
                } else if ("2".equals(signTask.getTag())) {
                    adType = AdType.ADINSTALLTASKLIST;
                }

            }
           
            // The task is recorded for this platform before the SDK download begins.
            TaskRecordManager.getInstance(context).addTaskRecord(MainTask.PLATFORM_DIANLE, sideTask);
            // The SDK reports back by an id string. data and progressTip are keyed by download
            // URL, so an entry is found only when that id equals the URL.
            DevInit.download(context, downloadUrl, adType, new OnAddPointsListener() {
                @Override
                public void addPointsSucceeded(String id, String name, int points) {
                    // On success the status is set, but no listener is called here. The progress
                    // thread or the install broadcast does the reporting.
                    DataHolder dataHolder = data.remove(id);

                    if (dataHolder != null) {
                        dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                    }
                    // Interrupting the thread ends its loop: sleep throws InterruptedException,
                    // which breaks out, even when the interrupt arrives between sleeps.
                    DianLeDownloadProgress temp = progressTip.remove(id);
                    if (temp != null) {
                        temp.interrupt();
                    }
                }

                @Override
                public void addPointsFailed(String id) {
                    // On failure the binding is kept, so a later success callback can still mark
                    // the task finished.
                    final DataHolder dataHolder = data.get(id);
                    if (dataHolder != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_READY);
                                if (dataHolder.listener != null) {
                                    // The failure names the sideTask passed to this start call,
                                    // while the status change applies to the bound holder's task.
                                    dataHolder.listener.onFail(sideTask, "任务还差一点就可以完成啦");
                                }
                            }
                        });
                    }
                    DianLeDownloadProgress temp = progressTip.remove(id);
                    if (temp != null) {
                        temp.interrupt();
                    }

                }
            });

            // This platform's file is named after the app package, not the title as on the other
            // platforms.
            File bin = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    sideTask.getAppPackage() + ".apk");
            boolean isDownloadOver = ApkUtil.isComplete(context, bin.getAbsolutePath());
            // A complete file reports onFinished here, and the progress thread will report it
            // again on its next tick.
            if (isDownloadOver) {
                sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                if (listener != null) {
                    listener.onFinished(sideTask);
                }
            }
            // The installed check comes after the SDK download is requested, so the download
            // starts even for an app that is already installed.
            if (ApkUtil.isInstall(context, sideTask.getAppPackage())) {
                doFollowTask(sideTask, listener, context);
                data.remove(sideTask.getAppPackage());
                thirdPartyDownloadReceiver.removeData(sideTask);
            } else {
                if (!isDownloadOver) {
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "download_start")), sideTask.getMainId());
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_start")), "点乐");
                }
            }

        }
    }

    /**
     * Shows estimated download progress. Once a second it checks for the finished APK, advances a
     * random amount while online, and stops on completion, on losing the network, or when
     * interrupted.
     */
    class DianLeDownloadProgress extends Thread {
        int progress;
        DataHolder dataHolder;
        /**
         * Sampled once in the constructor, so a change of network type during the download does
         * not change the step size.
         */
        boolean isWifi;
        String apkFile;

        Random random = new Random();

        /**
         * A wifi status above zero selects the larger step range.
         */
        public DianLeDownloadProgress() {
            if (NetWorkManager.getInstance(context).getWifiStatue() > 0) {
                isWifi = true;
            }
            setName("dianle-progress-cos");
        }

        @Override
        public void run() {
            // Every exit from this loop is a break: on interrupt, on a complete file, or on losing
            // the connection.
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                // The path is built on the first tick from the holder's package name, so
                // dataHolder must be set before start() is called, as the holder does.
                if (apkFile == null) {
                    apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            dataHolder.sideTask.getAppPackage() + ".apk").getAbsolutePath();
                }

                // A complete file ends the estimate. The thread removes its own progressTip entry
                // so the next start for this URL creates a new thread.
                if (ApkUtil.isComplete(context, apkFile)) {
                    dianLeDownloadHolder.progressTip.remove(dataHolder.sideTask.getDownloadUrl());

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                            dataHolder.listener.onProgress(dataHolder.sideTask, 100);
                            if (dataHolder.listener != null) {
                                dataHolder.listener.onFinished(dataHolder.sideTask);
                            }
                        }
                    });
                    break;
                }
                // Offline, the task goes back to ready with a failure and the thread stops. The
                // progressTip entry stays, so a later start reuses this stopped thread.
                if (NetWorkManager.getInstance(context).isConnect()) {
                    // Example on wifi: at 88 a step of up to 10 can reach 98, after which the
                    // value stops growing. So wifi progress peaks at 100 and other networks at 95
                    // until the file completes.
                    if (progress <= 90) {
                        if (isWifi) {
                            // nextInt(11) adds 0 to 10 and nextInt(6) adds 0 to 5, so a tick can
                            // also leave progress where it was.
                            progress = progress + random.nextInt(11);
                        } else {
                            progress = progress + random.nextInt(6);
                        }
                    }
                } else {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_READY);
                            if (dataHolder.listener != null) {
                                dataHolder.listener.onFail(dataHolder.sideTask, "下载失败");
                            }
                        }
                    });
                    break;
                }

                // progress is read inside the posted runnable, so the listener sees the value at
                // the time the runnable runs.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOADING);
                        dataHolder.listener.onProgress(dataHolder.sideTask, progress);
                    }
                });

            }

        }
    }

    /**
     * Sends every click-tracking URL of a task, then downloads the landing APK into the task data
     * folder and reports progress and completion to the bound listener.
     */
    class CPCDownloadHolder {
        private Map<String, DataHolder> downloaddata = new ConcurrentHashMap<String, DataHolder>();

        public void start(Context context, SideTask sideTask, ITaskListener listener) {
            // This platform stores JSON in the download-URL field, holding "landing_url" and
            // "click_url".
            String json = sideTask.getDownloadUrl();
            String url = null;
            //任务上传点击的json解析里面拿到点击地址，点击地址需要替换起始点和结束点的IT_CLK_PNT_DOWN_X IT_CLK_PNT_DOWN_Y IT_CLK_PNT_UP_X IT_CLK_PNT_UP_Y 这些标识符
            String click_url = null;
            // Bad JSON, or a missing key, ends the start with a failure before anything is bound.
            try {
                JSONObject jsonObject = new JSONObject(json);
                url = (String) jsonObject.get("landing_url");
                click_url = jsonObject.getString("click_url");
            } catch (JSONException e) {
                e.printStackTrace();
                // Without its landing and click addresses the task cannot be done.
                if (listener != null) {
                    listener.onFail(sideTask, "下载失败");
                }
                return;
            }
            //任务点击数组
            String[] clickUrlArray = click_url.split(",");
            //传入的点击参数
            Bundle extras = sideTask.getEntry().getIntent().getExtras();
            // Coordinates come from the entry intent's extras, which must be present. A missing
            // key defaults to 0.
            int downX = extras.getInt("down_x", 0);
            int downY = extras.getInt("down_y", 0);
            int upX = extras.getInt("up_x", 0);
            int upY = extras.getInt("up_y", 0);
            //点击 并且下载开发者自己的任务下载
            for (String clickUrl : clickUrlArray) {
                //处理任务点击
                String dealClickUrl = clickUrl.replace("IT_CLK_PNT_DOWN_X", downX + "")
                        .replace("IT_CLK_PNT_DOWN_Y", downY + "")
                        .replace("IT_CLK_PNT_UP_X", upX + "")
                        .replace("IT_CLK_PNT_UP_Y", upY + "");
                
                // Each click URL is sent as a separate simple request, and its result is not used.
                DownloadTask task = new DownloadTask();
                task.mIsSimple = true;
                // Tag and id are both the current time in milliseconds.
                task.mTag = System.currentTimeMillis() + "";
                task.mId = System.currentTimeMillis() + "";
                task.mUrl = dealClickUrl;

                // The four callbacks are empty, so how each click request turns out has no effect
                // on the task.
                DownloadCenter.getInstance(context).start(task, new DownloadListener() {

                    @Override
                    public void onDownloadStart(DownloadTask task) {

                    }

                    @Override
                    public void onDownloadRefresh(DownloadTask task, int progress) {

                    }

                    @Override
                    public void onDownloadPause(DownloadTask task) {

                    }

                    @Override
                    public void onDownloadOver(int flag, DownloadTask task, InputStream is) {


                    }

                });
            }
            // The key is the whole JSON string, and both download callbacks use the same key.
            downloaddata.put(sideTask.getDownloadUrl(), new DataHolder(listener, sideTask));
            // dealWithTask turns the JSON into a folder name, so each task gets its own directory
            // holding download.apk.
            String savePath = AppPath.getTaskDataFolder(context) + "/cpc/" + dealWithTask(sideTask.getDownloadUrl()) + "/download.apk";

            // An existing complete download.apk counts as already downloaded.
            boolean isDownloadOver = ApkUtil.isComplete(context, new File(savePath).getAbsolutePath());
            // 判断当前安装渠道,如果已经安装就添加记录
            if (ApkUtil.isInstall(context, sideTask.getAppPackage())) {

                doFollowTask(sideTask, listener, context);
                downloaddata.remove(sideTask.getDownloadUrl());
                thirdPartyDownloadReceiver.removeData(sideTask);
            } else {
                if (!isDownloadOver) {
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "download_start")), sideTask.getMainId());
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_start")), "cpc");
                }
            }

            // A finished file reports onFinished at once, but the download below is still
            // configured and started.
            if (isDownloadOver) {
                sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                if (listener != null) {
                    listener.onFinished(sideTask);
                }
            }
            // 配置下载
            ApkDownloadManager manager = ApkDownloadManager.getInstance(context);
            // The APK is fetched from the landing URL, not from the click URLs.
            MultiFunDownload funDownload = manager.create(url);

            // The target is the same path checked above, so a finished download is found on the
            // next start.
            funDownload.setDownloadFileName(savePath);
            // No system notification is shown for this download.
            funDownload.setShowNotification(false);
            funDownload.setDownloadListener(new MultiFunDownload.MultiDownloadListener() {

                @Override
                public void onStartActivity(DownloadTask task) {
                }

                @Override
                public void onInstall(DownloadTask task) {
                }

                @Override
                public void onDownloadStart(DownloadTask task) {

                }

                @Override
                public void onDownloadRefresh(DownloadTask task, int progress) {

                    // Progress is passed on directly without posting to the handler, so the
                    // listener runs on whichever thread the downloader calls from.
                    DataHolder dataHolder = downloaddata.get(sideTask.getDownloadUrl());
                    if (dataHolder != null) {
                        if (dataHolder.listener != null) {
                            if (dataHolder.listener != null) {
                                dataHolder.listener.onProgress(dataHolder.sideTask, progress);
                            }
                        }
                    }

                }

                @Override
                public void onDownloadPause(DownloadTask task) {

                }

                @Override
                public void onDownloadOver(int flag, DownloadTask task, InputStream is) {

                    // The downloaded-event key is sent from here and not from the start-time
                    // checks above.
                    // Only a completed download (flag -3) counts; a failed one is just dropped.
                    DataHolder dataHolder = downloaddata.remove(sideTask.getDownloadUrl());
                    if (dataHolder != null && flag == -3) {
                        if (dataHolder.sideTask != null) {
                            MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_over")), "晒铂");
                            dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                        }
                        if (dataHolder.listener != null) {
                            dataHolder.listener.onFinished(dataHolder.sideTask);
                        }
                    }
                }

            });
            // 开启下载
            funDownload.start();
        }

        private String dealWithTask(String taskUrl) {
            return taskUrl.replace(":", "").replace("/", "").replace(".", "");
        }

        /**
         * Reads the package name from the downloaded archive at the CPC path of the instance's
         * current sideTask. Returns null if the file cannot be parsed.
         */
        private String getApkPackageName() {
            String packageName = null;
            PackageManager pm = context.getPackageManager();
            String apkFileName = AppPath.getTaskDataFolder(context) + "/cpc/"
                    + dealWithTask(sideTask.getDownloadUrl()) + "/download.apk";
            // getPackageArchiveInfo returns null for a missing or unreadable APK, which the checks
            // below turn into a null result.
            PackageInfo pcgInfo = pm.getPackageArchiveInfo(apkFileName,
                    PackageManager.GET_ACTIVITIES);
            ApplicationInfo applicationInfo = null;
            if (pcgInfo != null) {
                applicationInfo = pcgInfo.applicationInfo;
            }
            if (applicationInfo != null) {
                packageName = applicationInfo.packageName;
            }
            return packageName;
        }

    }

    /**
     * Downloads through an offer-wall SDK. The task's tag holds the ad object, and the SDK's
     * callbacks find the task by the ad's id.
     */
    class ThirdUDownloadHolder {
        /**
         * Keyed by the ad id. Success and failure remove the entry, while progress only reads it.
         */
        private Map<Integer, DataHolder> data = new ConcurrentHashMap<Integer, DataHolder>();

        public void start(final SideTask sideTask, final ITaskListener listener, final Context curContext) {
            // A tag that is null or of another type throws inside this try and ends in the failure
            // callback at the bottom.
            try {
                // The tag must hold an AppSummaryObject.
                AppSummaryObject downData = (AppSummaryObject) sideTask.getTag();
                // The binding is stored before the SDK call, so early callbacks can find it.
                data.put(downData.getAdId(), new DataHolder(listener, sideTask));
                if (downData != null) {
                    // curContext must be an Activity. The SDK either opens the app or starts its
                    // download.
                    DiyOfferWallManager.getInstance(curContext).openOrDownloadApp((Activity) curContext, downData);
                    // For an app that is already installed, the follow task runs and both bindings
                    // are dropped, so no later callback or install broadcast reports it again.
                    if (ApkUtil.isInstall(context, sideTask.getAppPackage())) {
                        doFollowTask(sideTask, listener, curContext);
                        data.remove(downData.getAdId());
                        thirdPartyDownloadReceiver.removeData(sideTask);
                    }

                    // 完成 没有必要去走下载了
                    try {
                        // The platform's own status query can mark the task downloaded at once.
                        // Any exception, including a factory of another class, is ignored and the
                        // start goes on.
                        YouMiTaskTuis tuis = (YouMiTaskTuis)sideTask.getMainTask().getPushFactory();
                        if(tuis.getTaskStatus(sideTask) == STATUS_DOWNLOAD_OVER){
                            sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                            if (listener != null) {
                                listener.onFinished(sideTask);
                            }
                        }
                    }catch (Exception e){
                    }

                    // A new notifier is registered on each start. All of them share the map, so
                    // once an entry is removed the other notifiers find nothing for that id.
                    DiyOfferWallManager.getInstance(context).registerListener(new DiyAppNotify() {

                        public void onDownloadSuccess(int id) {
                            // Removing before posting means success for an ad id is reported once.
                            final DataHolder dataHolder = data.remove(id);
                            if (dataHolder != null) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                                        if (dataHolder.listener != null) {
                                            dataHolder.listener.onFinished(dataHolder.sideTask);
                                        }
                                    }
                                });
                            }
                        }

                        // The start events name the captured sideTask, whatever id the SDK
                        // reports.
                        public void onDownloadStart(int id) {
                            MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_start")), "三有");
                            MobclickAgent.onEvent(context, context.getString(R.string(context, "download_start")), sideTask.getMainId());
                        }

                        public void onDownloadProgressUpdate(int id, long currentFileSize, long totalFileSize,
                                                             final int progress, long speed) {
                            // The status changes on the SDK's thread, and only the listener call
                            // is posted.
                            final DataHolder dataHolder = data.get(id);
                            if (dataHolder != null) {
                                dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOADING);
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        dataHolder.listener.onProgress(dataHolder.sideTask, progress);
                                    }
                                });
                            }
                        }

                        public void onDownloadFailed(int id) {
                            // A failure resets the task to ready and removes its binding, so a
                            // retry needs a new start.
                            final DataHolder dataHolder = data.remove(id);
                            if (dataHolder != null) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_READY);
                                        if (dataHolder.listener != null) {
                                            dataHolder.listener.onFail(dataHolder.sideTask, "下载失败");
                                        }
                                    }
                                });
                            }

                        }


                        public void onInstallSuccess(int arg0) {

                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onFail(sideTask, "下载失败");
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFail(sideTask, "下载失败");
                }
            }
        }

    }

    /**
     * Holds a task together with the time it was done.
     */
    class TaskCacheHolder {
        SideTask sideTask;
        long doTaskTime;
    }

    /**
     * Follows self-hosted downloads from start to activation through the app's own broadcasts, and
     * market installs through do.task.package.add.
     */
    class DownloadReceiver extends BroadcastReceiver {
        public Map<Integer, DataHolder> bindData = new ConcurrentHashMap<Integer, DataHolder>();

        /**
         * A repeated setData for the same entry replaces its listener.
         */
        public void setData(SideTask sideTask, ITaskListener listener) {
            bindData.put(sideTask.getEntry().hashCode(), new DataHolder(listener, sideTask));
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Every broadcast must carry a "tag" extra, because it is compared without a null
            // check.
            String tag = intent.getStringExtra("tag");
            String action = intent.getAction();
            // A tag equal to the app's own package marks an internal download event. Any other tag
            // is read as the name of an installed package, and only do.task.package.add uses it.
            if (tag.equals(context.getPackageName())) {
                // A refresh with an unknown id is ignored.
                if ("do.task.refresh".equals(action)) {

                    // A missing "id" defaults to 0, which matches only an entry whose hashCode is
                    // 0.
                    int id = intent.getIntExtra("id", 0);
                    final int progress = intent.getIntExtra("progress", 0);
                    // The progress is stored on the task at once, and the listener is told on the
                    // main thread.
                    final DataHolder dataHolder = bindData.get(id);
                    if (dataHolder != null) {
                        dataHolder.sideTask.setTaskProgress(progress);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                dataHolder.listener.onProgress(dataHolder.sideTask, progress);
                            }
                        });
                    }
                } else if ("do.task.over".equals(action)) {

                    int id = intent.getIntExtra("id", 0);
                    // A missing "isOk" counts as failure.
                    final boolean isOk = intent.getBooleanExtra("isOk", false);
                    final DataHolder dataHolder = bindData.get(id);
                    if (dataHolder != null) {
                        if (isOk) {
                            // The path comes from ApkUrlDownload for the task's download URL.
                            String file = ApkUrlDownload.getApkFile(context, dataHolder.sideTask.getDownloadUrl());
                            // A file that exists but is not complete counts as an APK that cannot
                            // be parsed. A missing file goes to the success event instead.
                            if (new File(file).exists() && !ApkUtil.isComplete(context, file)) {

                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(context,
                                                "下载的apk不能正确解析", Toast.LENGTH_LONG).show();
                                    }
                                });
                                MobclickAgent.onEvent(context, context.getString(R.string(context, "home_apk_parsing")), "fail");

                                // The failure detail joins the OS release, the "market" metadata
                                // value and the device model, separated by commas.
                                String detail = "";
                                detail = detail + "系统版本：" + Build.VERSION.RELEASE + "，";
                                detail = detail + "渠道：" + SoftwareData.getMetaData("market", context) + "，";
                                detail = detail + "机型：" + Build.MODEL;

                                MobclickAgent.onEvent(context, context.getString(R.string(context, "home_apk_parsing_fail_detail")), detail);
                            } else {
                                MobclickAgent.onEvent(context, context.getString(R.string(context, "home_apk_parsing")), "success");
                            }
                            // Download-over events are counted only when the app is not installed
                            // yet.
                            String pkg = dataHolder.sideTask.getAppPackage();
                            if (!ApkUtil.isInstall(context, pkg)) {
                                MobclickAgent.onEvent(context, context.getString(R.string(context, "download_over")), dataHolder.sideTask.getMainId());
                                MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_over")), "自家");
                            }
                        }

                        // The binding stays after do.task.over. It is removed by
                        // do.task.startactivity.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Here the listener is told before the status changes, so it still
                                // sees the earlier status during its call.
                                if (isOk) {
                                    if (dataHolder.listener != null) {
                                        dataHolder.listener.onFinished(dataHolder.sideTask);
                                    }
                                    dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_OVER);
                                } else {
                                    if (dataHolder.listener != null) {
                                        dataHolder.listener.onFail(dataHolder.sideTask, "下载失败");
                                    }
                                    dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOAD_READY);
                                }
                            }
                        });
                    }
                } else if ("do.task.startactivity".equals(action)) {
                    // Sent when the installed app is started. This runs the follow task, marks
                    // download tasks as market-routed, and reports the first activation for each
                    // title.
                    int id = intent.getIntExtra("id", 0);
                    final DataHolder dataHolder = bindData.get(id);
                    if (dataHolder != null) {
                        // The follow task runs before the activation is recorded, and it runs on
                        // every such broadcast.
                        doFollowTask(dataHolder.sideTask, dataHolder.listener, context);

                        // Only download-type tasks get the market marker here, as in the
                        // third-party receiver.
                        if (dataHolder.sideTask.getTaskTypeId().equals(TYPE_DOWNLOAD)) {
                            // 记录传人的渠道id
                            SharedPreferences taskProgress = context.getSharedPreferences("spf_task_progress", Context.MODE_PRIVATE);
                            taskProgress.edit().putInt(dataHolder.sideTask.getMainId(), 1).commit();
                        }
                        String appName = dataHolder.sideTask.getTitle();
                        // The title is the key in self_install_app, so two tasks with the same
                        // title share one activation.
                        SharedPreferences sp = context.getSharedPreferences("self_install_app", Context.MODE_PRIVATE);
                        // The first activation for a title writes it and drops the pending record.
                        // The constructor will therefore not replay it.
                        if (!sp.contains(appName)) {
                            sp.edit().putString(appName, "installed").commit();
                            // 去掉漏报记录
                            RecordOmissionsHelp.removeOmissionsRecord(context, dataHolder.sideTask);
                            MobclickAgent.onEvent(context, context.getString(R.string(context, "activite_self_software")), appName);
                            MobclickAgent.onEvent(context, context.getString(R.string(context, "jh")), dataHolder.sideTask.getMainId());

                            MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), "自家");
                            MobclickAgent.onEvent(context, context.getString(R.string(context, "jh_name")), dataHolder.sideTask.getTitle());
                            MobclickAgent.onEvent(context, context.getString(R.string(context, "home_jh")), dataHolder.sideTask.getTitle());

                            // 激活后调用接口
                            try {
                                // The activation request's callbacks are empty, so its result is
                                // not acted on.
                                incomeManager.requestTasksJh(dataHolder.sideTask, new DataResponse<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean t) {
                                    }

                                    @Override
                                    public void onErr(int status, String err) {
                                    }

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The binding is removed even when no holder was found, so an entry is used
                    // for only one startactivity.
                    bindData.remove(id);

                } else if ("do.task.start".equals(action)) {
                    // Marks the bound task as downloading and counts the start only for apps that
                    // are not installed.
                    int id = intent.getIntExtra("id", 0);

                    final DataHolder dataHolder = bindData.get(id);
                    if (dataHolder != null) {
                        // The status changes on the receiver thread, and no listener is called for
                        // a start.
                        dataHolder.sideTask.setTaskStatus(STATUS_DOWNLOADING);
                        String pkg = dataHolder.sideTask.getAppPackage();
                        if (!ApkUtil.isInstall(context, pkg)) {
                            MobclickAgent.onEvent(context, context.getString(R.string(context, "download_start")), dataHolder.sideTask.getMainId());
                            MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_start")), "自家");
                        }

                        // Titles not yet activated get a pending record, which is replayed by the
                        // first construction in a later process if no activation removes it.
                        String appName = dataHolder.sideTask.getTitle();
                        SharedPreferences sp = context.getSharedPreferences("self_install_app", Context.MODE_PRIVATE);
                        if (!sp.contains(appName)) {
                            RecordOmissionsHelp.addOmissionsRecord(context, dataHolder.sideTask);
                        }
                    }
                } else if ("do.task.install".equals(action)) {
                    // After install, the package is recorded and the downloaded APK file is
                    // deleted. The binding stays in place for the activation broadcast.
                    int id = intent.getIntExtra("id", 0);
                    DataHolder dataHolder = bindData.get(id);
                    if (dataHolder != null) {
                        ThirdAdRecord.addRecord(context, dataHolder.sideTask.getAppPackage());
                        String file = ApkUrlDownload.getApkFile(context, dataHolder.sideTask.getDownloadUrl());
                        new File(file).delete();
                    }
                }
            } else if ("do.task.package.add".equals(action)) {
                // The task bound for the installed package, whichever instance bound it; the
                // receiver belongs to the first instance, whose own sideTask may be another one.
                SideTask sideTask = null;
                for (DataHolder bound : bindData.values()) {
                    if (tag.equals(bound.sideTask.getAppPackage())) {
                        sideTask = bound.sideTask;
                        break;
                    }
                }
                if (sideTask != null) {
                    // Only tasks whose jump string contains "platform" take part in the
                    // market-install path.
                    if (sideTask.getJump() != null && sideTask.getJump().contains("platform")) {
                        // 判断是否是我点击保存的渠道
                        SharedPreferences taskProgress = context.getSharedPreferences("spf_task_progress", Context.MODE_PRIVATE);
                        // 1 is the marker written when the market was opened or the install
                        // broadcast arrived. The default -1 and any other value skip the report.
                        int taskStatue = taskProgress.getInt(sideTask.getMainId(), -1);
                        if (taskStatue == 1) {
                            // The holder is looked up again by entry hashCode so its listener can
                            // be passed on. With none, the follow task runs with a null listener.
                            DataHolder dataHolder = bindData.get(sideTask.getEntry().hashCode());
                            doFollowTask(sideTask, dataHolder != null ? dataHolder.listener : null, context);

                            if (dataHolder != null) {
                                String appName = dataHolder.sideTask.getTitle();
                                SharedPreferences sp = context.getSharedPreferences("self_install_app", Context.MODE_PRIVATE);
                                // The first market activation per title is recorded, just like a
                                // direct-download activation.
                                if (!sp.contains(appName)) {
                                    sp.edit().putString(appName, "installed").commit();
                                    // 去掉漏报记录
                                    RecordOmissionsHelp.removeOmissionsRecord(context, dataHolder.sideTask);
                                    MobclickAgent.onEvent(context, context.getString(R.string(context, "activite_self_software")), appName);
                                    // The "_sc" suffixes, and the extra "_市场" platform event, keep
                                    // market installs apart from direct downloads in the
                                    // analytics.
                                    MobclickAgent.onEvent(context, context.getString(R.string(context, "jh")), dataHolder.sideTask.getMainId() + "_sc");
                                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), "自家");
                                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), "自家_市场");
                                    MobclickAgent.onEvent(context, context.getString(R.string(context, "jh_name")), dataHolder.sideTask.getTitle());
                                    MobclickAgent.onEvent(context, context.getString(R.string(context, "home_jh")), dataHolder.sideTask.getTitle() + "_sc");

                                    // 激活后调用接口
                                    try {
                                        incomeManager.requestTasksJh(dataHolder.sideTask, new DataResponse<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean t) {
                                            }

                                            @Override
                                            public void onErr(int status, String err) {
                                            }

                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to system package-installed broadcasts for third-party platform tasks. It cleans up
     * the APK file, counts the install once per platform and package, and runs the follow task.
     */
    class ThirdPartyDownloadReceiver extends BroadcastReceiver {
        /**
         * The key is "package:" plus the app package, which is the form of the broadcast's data
         * string, for example "package:com.example.app".
         */
        public Map<String, DataHolder> bindData = new ConcurrentHashMap<String, DataHolder>();

        /**
         * A repeated bind for the same package replaces the earlier task and listener.
         */
        public void setData(SideTask sideTask, ITaskListener listener) {
            bindData.put("package:" + sideTask.getAppPackage(), new DataHolder(listener, sideTask));
        }

        /**
         * Used by the holders when the app is already installed at start, so the follow task they
         * ran is not run again on an install broadcast.
         */
        public void removeData(SideTask sideTask) {
            bindData.remove("package:" + sideTask.getAppPackage());
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Installs of unbound packages find no holder and change nothing.
            final String dataString = intent.getDataString();
            // A null data string simply finds no holder.
            final DataHolder dataHolder = bindData.get(dataString);
            if (dataHolder != null) {
                String platformNick = "";
                try {
                    // Each platform gets its analytics nickname. Two of them also delete the
                    // downloaded APK by the same file name their holders checked.
                    TuisFactory tuisFactory = dataHolder.sideTask.getMainTask().getPushFactory();
                    if (tuisFactory instanceof WapsTaskTuis) {
                        if (tuisFactory instanceof WapsTaskTuis) {
                            File bin = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                    dataHolder.sideTask.getTitle() + ".apk");
                            // delete's result is ignored, so a file that is missing is not an
                            // error.
                            bin.delete();
                            platformNick = "万普";
                        }
                    } else if (tuisFactory instanceof DianLeTaskTuis) {
                        if (tuisFactory instanceof DianLeTaskTuis) {
                            File bin = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                    dataHolder.sideTask.getAppPackage() + ".apk");
                            bin.delete();
                            platformNick = "点乐";
                        }
                    } else if (tuisFactory instanceof YouMiTaskTuis) {
                        platformNick = "三有";
                    } else if (tuisFactory instanceof DuoMengTaskTuis) {
                        platformNick = "多盟";
                    } else if (tuisFactory instanceof CPCTaskTuis) {
                        platformNick = "晒铂";
                    }
                } catch (Exception e) {

                }
                // Download-type tasks are marked with 1 under their main id, the same marker the
                // do.task.package.add path checks.
                if (dataHolder.sideTask.getTaskTypeId().equals(TYPE_DOWNLOAD)) {
                    // 记录传人的渠道id
                    SharedPreferences taskProgress = context.getSharedPreferences("spf_task_progress", Context.MODE_PRIVATE);
                    taskProgress.edit().putInt(dataHolder.sideTask.getMainId(), 1).commit();
                }

                // The key is nickname plus package. Example: nickname "X" and package "p.q" give
                // "Xp.q". The download-over and activation events are sent once per such key.
                if (!ThirdAdJh.isRecorded(context, platformNick + dataHolder.sideTask.getAppPackage())) {
                    ThirdAdJh.addRecord(context, platformNick + dataHolder.sideTask.getAppPackage());

                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_download_over")), platformNick);
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "platform_jh")), platformNick);
                    if (platformNick.equals("万普")) {
                        MobclickAgent.onEvent(context, context.getString(R.string(context, "wp_jh")), dataHolder.sideTask.getTitle());
                    }
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "download_over")), dataHolder.sideTask.getMainId());
                    MobclickAgent.onEvent(context, context.getString(R.string(context, "jh_name")), dataHolder.sideTask.getTitle());

                }
                // The follow task runs on every install broadcast that finds a binding, including
                // reinstalls after the events were counted.
                doFollowTask(dataHolder.sideTask, dataHolder.listener, context);// 完成二次任务的跟进

            }
            // The binding is removed after one install, so a second install of the same package
            // does nothing until the task is bound again.
            bindData.remove(dataString);
        }
    }

}
