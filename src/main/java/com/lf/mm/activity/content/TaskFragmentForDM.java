/*
 * Shows a main task's details and lets the bottom button run its current side task through the
 * TaskControlManager singleton, with this fragment as listener. The listener callbacks turn each
 * progress, finish or failure event into a Message on mHandler, which redraws the bottom status
 * text and progress bar from the task's type and status. mDownloadStatus is shared between onClick
 * and the callbacks so that a running download is not started twice. needWait makes every resume
 * after the first show a wait dialog, which mRunnable closes five seconds later.
 */
package com.lf.mm.activity.content;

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
import com.lf.mm.activity.content.View.MySideTaskListView;
import com.lf.mm.activity.content.View.ObservableScrollView;
import com.lf.mm.activity.content.adapter.MianTaskPreAdapter;
import com.lf.mm.activity.content.adapter.SideTaskAdapter;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.view.tools.UnScrollListView;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 任务详情加载界面
 */
public class TaskFragmentForDM extends TaskFragmentBase implements View.OnClickListener {
    /**
     * True from the first onProgress until onFinished or a failure, or after onFail restarts a
     * download. While it is true, taps on type 10 or 5 do not start the task again.
     */
    private boolean mDownloadStatus=false;
    private ProgressBar mProgressBar;
    private TextView mStatusText;
    /**
     * Expects msg.obj to be a SideTask and reads arg1 only for status -2. Type 20 always gets the
     * same text whatever its status. Types 10, 5 and 101 are drawn by status, and any other type
     * or status leaves the views as they are. Messages that arrive after the view is gone are
     * dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getView() != null) {
                SideTask sideTask = (SideTask) msg.obj;
                if ("20".equals(sideTask.getTaskTypeId())) {
                    mStatusText.setText(App.string("ssmm_task_award_step2_switcher_undone"));
                } else if ("10".equals(sideTask.getTaskTypeId()) || "5".equals(sideTask.getTaskTypeId())||"101".equals(sideTask.getTaskTypeId())) {
                    switch (sideTask.getTaskStatus()) {
                        case -1:
                            mStatusText.setText(App.string("ssmm_task_status_download"));
                            break;
                        case -2:
                            // arg1 is the percentage: for example, 42 shows "42%" and sets the bar
                            // to 42.
                            int process = msg.arg1;
                            mStatusText.setText(process + "%");
                            mProgressBar.setProgress(process);
                            break;
                        case -3:
                            // The bar is hidden here and no branch shows it again. The text
                            // depends on whether the package is already installed.
                            mProgressBar.setVisibility(View.GONE);
                            if (sideTask.isInstall(getContext())) {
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
    /**
     * False only until the first onResume, so the initial showing of the fragment has no wait
     * dialog and every later resume shows one.
     */
    boolean needWait = false;
    Runnable mRunnable=new Runnable() { //超过一定时间放弃等待界面
        @Override
        public void run() {
            // The dialog is cancelled only while this fragment still has a view; after that,
            // onDestroy removes this runnable and cancels the dialog itself.
            if (getView() != null) {
                DialogManager.getDialogManager().onCancel(getActivity(), "wait");
            }
        }
    };
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a main task the layout stays blank and no click listener is set, so onClick
        // never runs.
        if (getMainTask() != null) {
            mStatusText = (TextView) getView().findViewById(App.id("ssmm_task_text_bottom_install"));
            mProgressBar = (ProgressBar) getView().findViewById(App.id("ssmm_task_layout_bottom_process"));
            getView().findViewById(App.id("ssmm_task_layout_bottom")).setOnClickListener(this);
            TextView earnText = (TextView) getView().findViewById(App.id("ssmm_task_text_earn"));
            earnText.setText("+" + getMainTask().getMoney());
            TextView taskTitleText = (TextView) getView().findViewById(App.id("ssmm_task_text_title"));
            taskTitleText.setText(getMainTask().getName());
            TextView sizeText = (TextView) getView().findViewById(App.id("ssmm_task_text_size"));
            // The size shown is that of the first side task; with no side tasks the size text
            // keeps its layout value.
            if (getMainTask().getSideTasks() != null && getMainTask().getSideTasks().size() > 0) {
                SideTask task = getMainTask().getSideTasks().get(0);
                sizeText.setText(task.getSize());
            }
            MyImageView iconImage = (MyImageView) getView().findViewById(App.id("ssmm_task_image_icon"));
            iconImage.setImagePath(getMainTask().getIcon());
            MySideTaskListView listView = (MySideTaskListView) getView().findViewById(App.id("ssmm_task_list"));
            SideTaskAdapter taskAdapter = new SideTaskAdapter(getContext(), 0, getMainTask().getSideTasks());
            listView.setAdapter(taskAdapter);
            TextView taskIntroduceText = (TextView) getView().findViewById(App.id("ssmm_task_text_introduce_message"));
            taskIntroduceText.setText(getMainTask().getDetails());
            TextView taskForm = (TextView) getView().findViewById(App.id("ssmm_task_text_task_form"));
            taskForm.setText("此应用由"+getMainTask().getPushFactory().getFactoryName()+"推荐");
            ObservableScrollView scrollView = (ObservableScrollView) getView().findViewById(App.id("ssmm_task_scroll_show"));
            ObservableScrollView.OnScrollListener listener = new ObservableScrollView.OnScrollListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    if (getView() != null) {
                        // The divider under the header is hidden only at scroll offset y 0 and is
                        // shown at any other offset.
                        if (y == 0) {
                            getView().findViewById(App.id("ssmm_task_line_top")).setVisibility(View.INVISIBLE);
                        } else {
                            getView().findViewById(App.id("ssmm_task_line_top")).setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            scrollView.setOnScrollListener(listener);
            UnScrollListView preImageList = (UnScrollListView) getView().findViewById(App.id("layout_small_list"));
            MianTaskPreAdapter adapter = new MianTaskPreAdapter(getContext(), getMainTask().getInfoImages());
            preImageList.setAdapter(adapter);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Redraw from the current side task, whose status may have changed while the fragment was
        // paused. With every side task done there is none, and nothing is redrawn.
        if (getCurSideTask() != null) {
            Message message = mHandler.obtainMessage();
            message.obj = getCurSideTask();
            mHandler.sendMessage(message);
        }
        // Each resume after the first shows the dialog and posts mRunnable, so a resume at time t
        // closes the dialog at t+5 s unless onDestroy removes the runnable first.
        if(needWait) {
            View waitView = View.inflate(getContext(), App.layout("base_layout_wait_dialog"), null);
            DialogManager.getDialogManager().onShow(getActivity(), waitView, null, "wait", null);
            mHandler.postDelayed(mRunnable, 5*1000); //5 秒后关闭等待界面
        }
        else{
            needWait=true; //设置为true
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout(getContext(), "ssmm_item_task_info"), null);
    }
    @Override
    public void onClick(View view) {
        // Taps count only on the bottom bar, and only while a current side task remains.
        if (view.getId() == App.id("ssmm_task_layout_bottom") && getCurSideTask() != null) {
            if ("10".equals(getCurSideTask().getTaskTypeId()) || "5".equals(getCurSideTask().getTaskTypeId())) {
                MobclickAgent.onEvent(getContext(), "task_click_downloadbtn", getCurSideTask().getMainId());
                if(!mDownloadStatus) {  //没有下载
                    // The side task and listener are set on the shared manager right before each
                    // doTask call, so that call works on this task and reports back to this
                    // fragment.
                    TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
                    TaskControlManager.getInstance(getContext()).setTaskListener(this);
                    TaskControlManager.getInstance(getContext()).doTask(getContext());
                }
            }

            else if ("20".equals(getCurSideTask().getTaskTypeId())) {
                // Type 20 has no running guard, so every tap starts it again.
                MobclickAgent.onEvent(getContext(), "task_click_signbtn",getCurSideTask().getMainId());
                TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
                TaskControlManager.getInstance(getContext()).setTaskListener(this);
                TaskControlManager.getInstance(getContext()).doTask(getContext());
            }
        }

    }
    /*************************************************************
     *  TaskListener回调
     *************************************************************/
    @Override
    public void onProgress(SideTask task, int process) {
        mDownloadStatus=true;
        Message msg = mHandler.obtainMessage();
        // The handler reads this percent only while the task status is -2.
        msg.arg1 = process;
        msg.obj = task;
        mHandler.sendMessage(msg);
    }
    @Override
    public void onFinished(SideTask task) {
        super.onFinished(task);
        // Clearing the flag lets a later tap on a type 10 or 5 task start the download again.
        mDownloadStatus=false;
        Message msg = mHandler.obtainMessage();
        msg.obj = task;
        mHandler.sendMessage(msg);
    }
    @Override
    public void onFail(SideTask task, String reason) {
        // A failed type 20 task restarts a download: the first side task of the same main task
        // whose type is 10, 101 or 5 is relabelled 101 and run with this fragment as listener. If
        // no such side task exists, nothing is started and no toast is shown.
        if(task.getTaskTypeId().equals("20")){
            List<SideTask> sideTaskList=task.getMainTask().getSideTasks();
            for(int i=0;i<sideTaskList.size();i++){
                SideTask sideTaskNew=sideTaskList.get(i);
                if("10".equals(sideTaskNew.getTaskTypeId())||"101".equals(sideTaskNew.getTaskTypeId())||"5".equals(sideTaskNew.getTaskTypeId())){
                    MobclickAgent.onEvent(getContext(),App.string("sign_app_isremove"));
                    CustomToastShow.showToast(getContext(),reason+" 开始重新下载", Toast.LENGTH_SHORT);
                    // Marks the restarted download as running before doTask is called.
                    mDownloadStatus=true;
                    sideTaskNew.setTaskTypeId("101");//设置为重新下载任务
                    TaskControlManager.getInstance(getContext()).setSideTask(sideTaskNew);
                    TaskControlManager.getInstance(getContext()).setTaskListener(this);
                    TaskControlManager.getInstance(getContext()).doTask(getContext());
                    break;
                }
            }
        }
        else {
            // A failed download may be started again by the next tap.
            mDownloadStatus=false;
            CustomToastShow.showToast(getContext(), reason, Toast.LENGTH_SHORT);
        }
        // The failed task itself is redrawn, so a type 20 failure shows its fixed text, not the
        // restarted download's state.
        Message msg = mHandler.obtainMessage();
        msg.obj = task;
        mHandler.sendMessage(msg);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both pending redraw messages and a queued mRunnable, since both are posted to
        // this handler.
        mHandler.removeCallbacksAndMessages(null);
        // Closes a wait dialog whose five-second timer was just removed.
        DialogManager.getDialogManager().onCancel(getActivity(), "wait");
    }
}
