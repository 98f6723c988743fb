/*
 * Shows one main task's reward, title, icon, size, side tasks, description and source, and drives
 * its bottom action button. onActivityCreated fills the views from getMainTask(), registers a
 * receiver for the ad loader's action, and then either applies ad details that are already loaded
 * or starts a load; the receiver applies any later result through setAdInfo. A tap on the bottom
 * layout hands the current side task to the TaskControlManager singleton, with this fragment as
 * its listener. The onProgress, onFinished and onFail callbacks post messages to mHandler, which
 * rewrites the status text and progress bar. onDestroy unregisters the receiver, releases the
 * loader and drops pending messages.
 */
package com.lf.mm.activity.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.NetWorkManager;
import com.lf.mm.activity.content.View.GetActivityNameSettingDialog;
import com.lf.mm.activity.content.View.MySideTaskListView;
import com.lf.mm.activity.content.View.ObservableScrollView;
import com.lf.mm.activity.content.adapter.MianTaskPreAdapter;
import com.lf.mm.activity.content.adapter.SideTaskAdapter;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.ad.bean.AdDetailBean;
import com.lf.mm.control.ad.tool.AdDataLoader;
import com.lf.mm.control.ad.tool.AdDataManager;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.CurPackageMsg;
import com.lf.mm.view.tools.UnScrollListView;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class TaskFragmentForPraise extends TaskFragmentBase implements View.OnClickListener {
    /**
     * Bound in onActivityCreated only when a main task exists and read by mHandler; without a main
     * task both stay null.
     */
    private TextView mStatusText;
    private ProgressBar mProgressBar;
    /**
     * Set by a type 10/5 tap and cleared only when the task fails, so after a success the branch
     * does not start the task again; later clicks only log the event.
     */
    private boolean mDownloadStatus = false;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy, so it only hears loads
     * finishing while the fragment exists.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only successful loads for this fragment's own ad id update the views; failed loads,
            // loads for other ads and loads that end after the view is gone are ignored.
            if (intent.getAction().equals(getLoader().getAction())) {
                // A broadcast without the "baseloader_status" extra reads as false and is treated
                // as a failed load.
                boolean loadStatus = intent.getBooleanExtra("baseloader_status", false);
                if (loadStatus) {
                    if (intent.getStringExtra("ad_id").equals(getMainTask().getAd_id()) && getView() != null) {
                        setAdInfo(getLoader().get());
                    }
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no main task no view is bound, no click listener is set and the receiver is never
        // registered.
        if (getMainTask() != null) {
            mStatusText = (TextView)getView().findViewById(App.id("ssmm_task_text_bottom_install"));
            mProgressBar = (ProgressBar)getView().findViewById(App.id("ssmm_task_layout_bottom_process"));
            getView().findViewById(App.id("ssmm_task_layout_bottom")).setOnClickListener(this);
            TextView earnText = (TextView)getView().findViewById(App.id("ssmm_task_text_earn"));
            earnText.setText("+" + getMainTask().getMoney());
            TextView taskTitleText = (TextView)getView().findViewById(App.id("ssmm_task_text_title"));
            taskTitleText.setText(getMainTask().getName());
            TextView sizeText = (TextView)getView().findViewById(App.id("ssmm_task_text_size"));
            // The size shown is the first side task's; a null or empty list leaves the layout's
            // own text in place.
            if (getMainTask().getSideTasks() != null && getMainTask().getSideTasks().size() > 0) {
                SideTask sideTask = getMainTask().getSideTasks().get(0);
                sizeText.setText(sideTask.getSize());
            }
            MyImageView iconImage = (MyImageView)getView().findViewById(App.id("ssmm_task_image_icon"));
            iconImage.setImagePath(getMainTask().getIcon());
            MySideTaskListView listView = (MySideTaskListView)getView().findViewById(App.id("ssmm_task_list"));
            SideTaskAdapter taskAdapter = new SideTaskAdapter(getContext(), 0, getMainTask().getSideTasks());
            listView.setAdapter(taskAdapter);
            TextView taskIntroduceText = (TextView)getView()
                    .findViewById(App.id("ssmm_task_text_introduce_message"));
            taskIntroduceText.setText(getMainTask().getDetails());
            TextView taskForm = (TextView)getView()
                    .findViewById(App.id("ssmm_task_text_task_form"));
            // The source line reads "this task is recommended by" followed by the push factory's
            // name.
            taskForm.setText("此任务由" + getMainTask().getPushFactory().getFactoryName() + "推荐");
            ObservableScrollView scrollView
                    = (ObservableScrollView)getView().findViewById(App.id("ssmm_task_scroll_show"));
            ObservableScrollView.OnScrollListener listener = new ObservableScrollView.OnScrollListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    // The top divider shows only once the content has scrolled: at y = 0 it is
                    // hidden, and at y = 1 or more it is visible.
                    if (y == 0) {
                        getView().findViewById(App.id("ssmm_task_line_top"))
                                .setVisibility(View.INVISIBLE);
                    } else {
                        getView().findViewById(App.id("ssmm_task_line_top"))
                                .setVisibility(View.VISIBLE);
                    }
                }
            };
            scrollView.setOnScrollListener(listener);
            // The receiver is registered before the cache check, so a load started by loadAd below
            // cannot finish unheard.
            IntentFilter infilter = new IntentFilter();
            infilter.addAction(getLoader().getAction());
            getContext().registerReceiver(mBroadcastReceiver, infilter);
            // Without an ad id, no cached details are applied and no load starts, so the main
            // task's own description and size remain.
            if (getMainTask().getAd_id() != null) {
                AdDetailBean adBean = getLoader().get();
                // Cached details are applied at once; otherwise loadAd runs and the result arrives
                // later through mBroadcastReceiver.
                if (adBean != null) {
                    setAdInfo(adBean);
                } else {
                    getLoader().loadAd();
                }
            }
        }
    }

    /**
     * Looks up the loader again on each call from the AdDataManager singleton, keyed by the main
     * task's ad id, so the receiver, onActivityCreated and onDestroy all reach the same loader.
     */
    private AdDataLoader getLoader() {
        return AdDataManager.getInstance(App.mContext).getAdLoader(getMainTask().getAd_id());
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty refresh carries arg1 = 0, so a side task in status -2 shows "0%" until the next
        // onProgress call. With every side task done there is none, and nothing is redrawn.
        if (getCurSideTask() != null) {
            mHandler.sendMessage(mHandler.obtainMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the container passed in is not used.
        return View.inflate(getContext(), R.layout(getContext(), "ssmm_item_task_info"), null);
    }

    /**
     * The side task's type id is checked before its status: type 20 and types 90/102 get fixed
     * texts whatever the status or arg1. For other types, status -2 shows arg1 as a percentage on
     * the text and the bar, -3 hides the bar and shows the open or install label depending on
     * isInstall, and -1 shows the download label. Any other status leaves the views unchanged.
     * Example: onProgress(task, 42) with status -2 shows "42%" and a bar at 42.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages handled after the view is gone change nothing.
            if (getView() != null) {
                if ("20".equals(getCurSideTask().getTaskTypeId())) {
                    mStatusText.setText(App.string("ssmm_task_award_step2_switcher_undone"));
                } else if ("90".equals(getCurSideTask().getTaskTypeId())
                        || "102".equals(getCurSideTask().getTaskTypeId())) {
                    mStatusText.setText(App.string("ssmm_uploadimage_task_status_unbegin"));
                } else {
                    switch (getCurSideTask().getTaskStatus()) {
                        case -2:
                            int process = msg.arg1;
                            mStatusText.setText(process + "%");
                            mProgressBar.setProgress(process);
                            break;
                        case -3:
                            mProgressBar.setVisibility(View.GONE);
                            if (getCurSideTask().isInstall(getContext())) {
                                mStatusText.setText(App.string("ssmm_task_status_open"));
                            } else {
                                mStatusText.setText(App.string("ssmm_task_status_install"));
                            }
                            break;
                        case -1:
                            mStatusText.setText(App.string("ssmm_task_status_download"));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == App.id("ssmm_task_layout_bottom")) {
            // On Lollipop and later, while no current package name is recorded, a tap starts no
            // task. If Utils.isEnabled reports false, it opens notification-listener settings and
            // shows a toast telling the user to tick this app and press back. Otherwise it shows
            // GetActivityNameSettingDialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && CurPackageMsg.getInstance().getCurPackageName() == null) {
                boolean isNotifyEnabled = Utils.isEnabled(getContext());
                if (!isNotifyEnabled) {
                    // The action is joined into
                    // "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".
                    Intent intent = new Intent("android.settings."
                            + "ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    getContext().startActivity(intent);
                    Toast.makeText(getContext(), "勾选"
                                    + App.string("app_name")
                                    + "后按返回键即可。", Toast.LENGTH_LONG)
                            .show();
                } else {
                    GetActivityNameSettingDialog dialog = new GetActivityNameSettingDialog(getContext());
                    dialog.show();
                }
            } else {
                // A tap with no current side task does nothing.
                if (getCurSideTask() != null) {
                    // Types 10 and 5 start only while mDownloadStatus is false. Types 20/101 and
                    // 90/102 start on every tap. Any other type id does nothing. Each branch that
                    // matches logs its own analytics event with the main id, even when no task is
                    // started.
                    if ("10".equals(getCurSideTask().getTaskTypeId()) || "5".equals(getCurSideTask().getTaskTypeId())) {
                        MobclickAgent.onEvent(getContext(), "task_click_downloadbtn", getCurSideTask().getMainId());
                        if (!mDownloadStatus) {
                            mDownloadStatus = true;
                            // The side task and listener are set before doTask, so the manager
                            // runs this task and reports its callbacks to this fragment.
                            TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
                            TaskControlManager.getInstance(getContext()).setTaskListener(this);
                            TaskControlManager.getInstance(getContext()).doTask(getContext());
                        }
                    } else if ("20".equals(getCurSideTask().getTaskTypeId())
                            || "101".equals(getCurSideTask().getTaskTypeId())) {
                        MobclickAgent.onEvent(getContext(), "task_click_signbtn", getCurSideTask().getMainId());
                        TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
                        TaskControlManager.getInstance(getContext()).setTaskListener(this);
                        TaskControlManager.getInstance(getContext()).doTask(getContext());
                    } else if ("90".equals(getCurSideTask().getTaskTypeId())
                            || "102".equals(getCurSideTask().getTaskTypeId())) {
                        MobclickAgent.onEvent(getContext(), "task_click_praise", getCurSideTask().getMainId());
                        TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
                        TaskControlManager.getInstance(getContext()).setTaskListener(this);
                        TaskControlManager.getInstance(getContext()).doTask(getContext());
                    }
                }
            }
        }
    }

    private void setAdInfo(AdDetailBean adBean) {
        // The side task's entry now downloads from the ad's apk URL instead of its own source URL.
        // With every side task done there is none to change.
        if (getCurSideTask() != null) {
            getCurSideTask().getEntry().setSrcUrl(adBean.getApk_url());
        }
        TextView mTaskIntroduceText = (TextView)getView()
                .findViewById(R.id(getContext(), "ssmm_task_text_introduce_message"));
        mTaskIntroduceText.setText(adBean.getInfo());
        TextView sizeText = (TextView)getView().findViewById(App.id("ssmm_task_text_size"));
        sizeText.setText(adBean.getApk_size());
        List<String> imageList;
        // Home tasks take their preview images from the ad's info_img array, and other tasks from
        // the main task's own list.
        if (getMainTask().isHomeTask()) {
            imageList = Arrays.asList(adBean.getInfo_img());
        } else {
            imageList = getMainTask().getInfoImages();
        }
        UnScrollListView preImageList = (UnScrollListView)getView().findViewById(App.id("layout_small_list"));
        // The adapter is set before visibility is decided, so a list hidden below still holds its
        // images.
        MianTaskPreAdapter adapter = new MianTaskPreAdapter(getContext(), imageList);
        preImageList.setAdapter(adapter);
        // Preview images are only shown on connection type 2
        if (imageList.size() == 0 || NetWorkManager.getInstance(App.mContext).getConType() != 2) {
            // An empty list hides the previews on any connection type.
            preImageList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered, as when there was no main task,
        // throws IllegalArgumentException. The catch then also skips release.
        try {
            getContext().unregisterReceiver(mBroadcastReceiver);
            getLoader().release();
        } catch (Exception ex) {
            // Nothing to do
        }
        // Clearing the queue keeps messages posted by onResume or task callbacks from reaching
        // handleMessage after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onProgress(SideTask task, int progress) {
        // Progress travels in arg1, and handleMessage reads it only for status -2.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onFinished(SideTask task) {
        // Only a type 102 finish triggers a redraw, and for that type the handler shows its fixed
        // text.
        if ("102".equals(task.getTaskTypeId())) {
            Message msg = mHandler.obtainMessage();
            mHandler.sendMessage(msg);
        } else if ("90".equals(task.getTaskTypeId())) {

        }
    }

    @Override
    public void onFail(SideTask task, String failReson) {
        // A failed download may be started again by the next tap.
        mDownloadStatus = false;
        if ("102".equals(task.getTaskTypeId())) {
            Message msg = mHandler.obtainMessage();
            mHandler.sendMessage(msg);
        } else if ("90".equals(task.getTaskTypeId())) {

        }
        // The toast uses App.mContext, not the fragment's context.
        Toast.makeText(App.mContext, failReson, Toast.LENGTH_SHORT).show();
    }
}
