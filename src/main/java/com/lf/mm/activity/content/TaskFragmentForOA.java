/*
 * Shows a main task's details and also fills in ad data: it registers mBroadcastReceiver for the
 * ad loader's action and either applies the loader's cached AdDetailBean or asks the loader to
 * load one. setAdInfo copies the ad's apk URL into the current side task and replaces the intro,
 * size and preview images. On Android 5.0 and up, the bottom button first routes to permission
 * setup while CurPackageMsg has no current package name. Otherwise it runs the current side task
 * through TaskControlManager with this fragment as listener. Listener callbacks post messages to
 * mHandler, which redraws the status from getCurSideTask() rather than from the message.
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
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class TaskFragmentForOA extends TaskFragmentBase implements View.OnClickListener {
    /**
     * Set as soon as a tap starts a type 10 or 5 task, and cleared on finish or on any failure, so
     * repeated taps do not start the same download twice.
     */
    private boolean mDownloadStatus=false;
    private ProgressBar mProgressBar;
    private TextView mStatusText;
    /**
     * Applies ad data only when the loader reports success and the ad id in the broadcast matches
     * this main task's. Results for other ads, and results that come after the view is gone, are
     * ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getLoader().getAction())) {
                boolean isSuc = intent.getBooleanExtra("baseloader_status", false);
                if (isSuc) {
                    String adId=intent.getStringExtra("ad_id");
                    if(adId.equals(getMainTask().getAd_id()) && getView() != null){
                        // The ad data is read back from the loader, not from the intent.
                        setAdInfo(getLoader().get());
                    }
                }
            }
        }
    };
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a main task nothing is filled in and the receiver is never registered.
        if (getMainTask() != null) {
            mStatusText = (TextView) getView().findViewById(App.id( "ssmm_task_text_bottom_install"));
            mProgressBar = (ProgressBar) getView().findViewById(App.id( "ssmm_task_layout_bottom_process"));
            getView().findViewById(App.id( "ssmm_task_layout_bottom")).setOnClickListener(this);
            TextView earnText = (TextView) getView().findViewById(App.id( "ssmm_task_text_earn"));
            earnText.setText("+" + getMainTask().getMoney());
            TextView taskTitleText = (TextView) getView().findViewById(App.id( "ssmm_task_text_title"));
            taskTitleText.setText(getMainTask().getName());
            TextView sizeText = (TextView) getView().findViewById(App.id( "ssmm_task_text_size"));
            // This is the initial size from the first side task; setAdInfo may later overwrite it
            // with the ad's apk size.
            if (getMainTask().getSideTasks() != null && getMainTask().getSideTasks().size() > 0) {
                SideTask task = getMainTask().getSideTasks().get(0);
                sizeText.setText(task.getSize());
            }
            MyImageView iconImage = (MyImageView) getView().findViewById(App.id( "ssmm_task_image_icon"));
            iconImage.setImagePath(getMainTask().getIcon());
            MySideTaskListView listView = (MySideTaskListView) getView().findViewById(App.id( "ssmm_task_list"));
            SideTaskAdapter taskAdapter = new SideTaskAdapter(getContext(), 0, getMainTask().getSideTasks());
            listView.setAdapter(taskAdapter);
            TextView taskIntroduceText = (TextView) getView().findViewById(App.id( "ssmm_task_text_introduce_message"));
            taskIntroduceText.setText(getMainTask().getDetails());
            TextView taskForm = (TextView) getView().findViewById(App.id("ssmm_task_text_task_form"));
            taskForm.setText("此任务由"+getMainTask().getPushFactory().getFactoryName()+"推荐");
            ObservableScrollView scrollView = (ObservableScrollView) getView().findViewById(App.id("ssmm_task_scroll_show"));
            ObservableScrollView.OnScrollListener listener = new ObservableScrollView.OnScrollListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    if (getView() != null) {
                        if (y == 0) {
                            getView().findViewById(App.id("ssmm_task_line_top")).setVisibility(View.INVISIBLE);
                        } else {
                            getView().findViewById(App.id("ssmm_task_line_top")).setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            scrollView.setOnScrollListener(listener);
            // Registered before the cache check below, so a load that check starts reports back
            // here; onDestroy unregisters it.
            IntentFilter infilter = new IntentFilter();
            infilter.addAction(getLoader().getAction());
            getContext().registerReceiver(mBroadcastReceiver, infilter);

        // A task without an ad id keeps its own data. With an ad id, cached data is applied at
        // once; otherwise loadAd is called and the result arrives through mBroadcastReceiver.
        if(getMainTask().getAd_id()!=null){
            AdDetailBean adBean=getLoader().get();
            if(adBean!=null){
                setAdInfo(adBean);
            }
            else{
                getLoader().loadAd();
            }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The handler reads the current side task itself, so the message carries no task and arg1
        // is 0. With every side task done there is none, and nothing is redrawn.
        if (getCurSideTask() != null) {
            mHandler.sendMessage(mHandler.obtainMessage());
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout(getContext(), "ssmm_item_task_info"), null);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == App.id("ssmm_task_layout_bottom")) {
        // While this holds, the tap only opens the permission flow and no task is started; a later
        // tap, once a package name is known, runs the task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&CurPackageMsg.getInstance().getCurPackageName()==null){ //没有辅助功能权限
            boolean isNotifyEnabled=Utils.isEnabled(getContext()); //检查是否在通知权限列表
            if(!isNotifyEnabled) { //如果不在通知栏权限列表中,就去权限列表中设置
                // Opens the system notification-access settings, and the long toast tells the user
                // to tick this app and press back.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                getContext().startActivity(intent);
                Toast.makeText(getContext(),"勾选"+App.string("app_name")+"后按返回键即可。",Toast.LENGTH_LONG).show();
            }
            else{ //如果在，显示协助设置辅助功能
                GetActivityNameSettingDialog dialog=new GetActivityNameSettingDialog(getContext());
                dialog.show();
            }
        }

            else{
                // Once every side task is done, taps do nothing.
                if (getCurSideTask() != null){
                    if ("10".equals(getCurSideTask().getTaskTypeId()) || "5".equals(getCurSideTask().getTaskTypeId())) {
                        MobclickAgent.onEvent(getContext(), "task_click_downloadbtn", getCurSideTask().getMainId());
                        if(!mDownloadStatus){
                            // Set before doTask, so a second tap during the download is ignored
                            // until onFinished or onFail clears the flag.
                            mDownloadStatus=true;
                            TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
                            TaskControlManager.getInstance(getContext()).setTaskListener(this);
                            TaskControlManager.getInstance(getContext()).doTask(getContext());
                        }
                    } else if ("20".equals(getCurSideTask().getTaskTypeId()) || "101".equals(getCurSideTask().getTaskTypeId())) {
                        // Types 20 and 101 here, and 90 and 102 below, have no running guard and
                        // start again on every tap. Any other type is ignored.
                        MobclickAgent.onEvent(getContext(), "task_click_signbtn",getCurSideTask().getMainId());
                        TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
                        TaskControlManager.getInstance(getContext()).setTaskListener(this);
                        TaskControlManager.getInstance(getContext()).doTask(getContext());
                    } else if ("90".equals(getCurSideTask().getTaskTypeId()) || "102".equals(getCurSideTask().getTaskTypeId())) {
                        MobclickAgent.onEvent(getContext(), "task_click_praise",getCurSideTask().getMainId());
                        TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
                        TaskControlManager.getInstance(getContext()).setTaskListener(this);
                        TaskControlManager.getInstance(getContext()).doTask(getContext());
                    }
                }
            }
        }
    }
    /**
     * Overwrites the current side task's download URL with the ad's apk URL, so a later doTask
     * uses it; with every side task done there is none to change. Needs a live view.
     */
    private void setAdInfo(AdDetailBean adBean){
        if (getCurSideTask() != null) {
            // The URL is written into the side task's entry, so the next doTask downloads the ad's
            // apk.
            getCurSideTask().getEntry().setSrcUrl(adBean.getApk_url());
        }
        TextView mTaskIntroduceText = (TextView) getView().findViewById(R.id(getContext(), "ssmm_task_text_introduce_message"));
        mTaskIntroduceText.setText(adBean.getInfo());
        TextView sizeText = (TextView) getView().findViewById(App.id("ssmm_task_text_size"));
        sizeText.setText(adBean.getApk_size());
        List<String> imageList;
        // Home tasks show the ad's preview images, while other tasks keep their own images, so for
        // them only the intro and size change.
        if(getMainTask().isHomeTask()) {
            imageList = Arrays.asList(adBean.getInfo_img());
        }
        else{
            imageList=getMainTask().getInfoImages();
        }
        // A new adapter is set on every call, so a later broadcast replaces the earlier preview
        // list.
        UnScrollListView preImageList = (UnScrollListView)getView().findViewById(App.id("layout_small_list"));
        MianTaskPreAdapter adapter = new MianTaskPreAdapter(getContext(), imageList);
        preImageList.setAdapter(adapter);
        if(imageList.size()==0||NetWorkManager.getInstance(App.mContext).getConType()!= 2){ //没有图片或者连接类型不是 2 时隐藏
            preImageList.setVisibility(View.GONE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even if onActivityCreated registered nothing. The catch absorbs the exception
        // unregisterReceiver throws for a receiver that was never registered; if that happens,
        // release is not reached.
        try{
            getContext().unregisterReceiver(mBroadcastReceiver);
            getLoader().release();
        }
        catch (Exception e){}
        // Drops redraw messages still queued for this fragment.
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Reads the type and status from getCurSideTask(), so a message only triggers a redraw and
     * msg.arg1 matters only for status -2. Type 20 and types 90 and 102 get fixed texts whatever
     * their status, and every other type is drawn by status. Statuses other than -1, -2 and -3
     * leave the views unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getView() != null) {
                if ("20".equals(getCurSideTask().getTaskTypeId())) {
                    mStatusText.setText(App.string("ssmm_task_award_step2_switcher_undone"));
                } else if("90".equals(getCurSideTask().getTaskTypeId())||"102".equals(getCurSideTask().getTaskTypeId())){ //评价
                    mStatusText.setText(App.string("ssmm_uploadimage_task_status_unbegin"));
                }
                else{
                    switch (getCurSideTask().getTaskStatus()) {
                        case -1:
                            mStatusText.setText(App.string("ssmm_task_status_download"));
                            break;
                        case -2:
                            // Messages from onResume, onFinished and onFail carry arg1 0, so one
                            // arriving at status -2 shows "0%" until the next progress report.
                            int process = msg.arg1;
                            mStatusText.setText(process + "%");
                            mProgressBar.setProgress(process);
                            break;
                        case -3:
                            // The bar is hidden here and no branch shows it again.
                            mProgressBar.setVisibility(View.GONE);
                            if (getCurSideTask().isInstall(getContext())) {
                                mStatusText.setText(App.string("ssmm_task_status_open"));
                            } else {
                                mStatusText.setText(App.string("ssmm_task_status_install"));
                            }
                            break;
                    }
                }
            }
        }
    };
    private AdDataLoader getLoader() {
        // Looked up by this main task's ad id on each call, so it needs getMainTask() to be set.
        return AdDataManager.getInstance(App.mContext).getAdLoader(getMainTask().getAd_id());
    }
    /*************************************************************
     *  TaskListener回调
     *************************************************************/
    @Override
    public void onProgress(SideTask task, int process) {
        super.onProgress(task, process);
        Message msg = mHandler.obtainMessage();
        msg.arg1 = process;
        // Only the percent is sent, because the handler reads the current side task itself.
        mHandler.sendMessage(msg);
    }
    @Override
    public void onFinished(SideTask task) {
        super.onFinished(task);
        // Lets a later tap on a type 10 or 5 task start again.
        mDownloadStatus=false;
        Message msg = mHandler.obtainMessage();
        mHandler.sendMessage(msg);
    }
    @Override
    public void onFail(SideTask task, String reason) {
        super.onFail(task, reason);
        // For a failed type 20 task, the failed task is relabelled 101 and the current side task
        // is run again with this fragment as listener. When the failed task is the current one,
        // that is the relabelled task.
        if(task.getTaskTypeId().equals("20")){
            task.setTaskTypeId("101");//设置为重新下载任务
            TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
            TaskControlManager.getInstance(getContext()).setTaskListener(this);
            TaskControlManager.getInstance(getContext()).doTask(getContext());
            CustomToastShow.showToast(getContext(),reason+" 开始重新下载", Toast.LENGTH_SHORT);
            MobclickAgent.onEvent(getContext(),App.string("sign_app_isremove"));
        }
        else {
            CustomToastShow.showToast(getContext(), reason, Toast.LENGTH_SHORT);
        }
        // Cleared in both branches, including right after the restart above.
        mDownloadStatus=false;
        // An empty message, so the handler redraws whatever the current side task is now.
        Message msg = mHandler.obtainMessage();
        mHandler.sendMessage(msg);
    }
}
