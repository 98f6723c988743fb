/*
 * Shows a share task's reward, title, icon and side-task list, and labels the bottom button by
 * whether the current side task is finished. A tap hands the current side task to the
 * TaskControlManager singleton, with this fragment as listener. The onProgress, onFinished and
 * onFail callbacks, and onResume, each post a message so that mHandler relabels the button on the
 * handler's thread. onDestroy drops any pending messages.
 */
package com.lf.mm.activity.content;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.mm.activity.content.adapter.SideTaskAdapter;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

public class TaskFragmentForShare extends TaskFragmentBase implements View.OnClickListener {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a main task, no click listener is set and the views keep their layout contents.
        if (getMainTask() != null) {
            getView().findViewById(App.id("ssmm_task_layout_bottom")).setOnClickListener(this);
            TextView earnText = (TextView)getView().findViewById(App.id("ssmm_task_text_earn"));
            earnText.setText("+" + getMainTask().getMoney());
            TextView taskTitleText = (TextView)getView().findViewById(App.id("ssmm_task_text_title"));
            taskTitleText.setText(getMainTask().getName());
            MyImageView iconImage = (MyImageView)getView().findViewById(App.id("ssmm_task_image_icon"));
            iconImage.setImagePath(getMainTask().getIcon());
            ListView listView = (ListView)getView().findViewById(App.id("ssmm_task_list"));
            SideTaskAdapter taskAdapter = new SideTaskAdapter(getContext(), 0, getMainTask().getSideTasks());
            listView.setAdapter(taskAdapter);
        }
    }

    /**
     * Looks up the button each time and sets its label to "done" when the current side task is
     * finished, otherwise to "go share"; the message contents are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getView() != null) {
                Button mStatusText = (Button)getView().findViewById(App.id("ssmm_task_layout_bottom"));
                if (getCurSideTask().isFinished()) {
                    mStatusText.setText("已完成");
                } else {
                    mStatusText.setText("去分享");
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label on return, since the share may have finished while another screen
        // was in front. With every side task done there is no current one to read.
        if (getCurSideTask() != null) {
            mHandler.sendMessage(mHandler.obtainMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout(getContext(), "ssmm_item_expand_task_info"), null);
    }

    @Override
    public void onClick(View view) {
        // Each tap starts the task again, since nothing tracks a run in progress.
        if (view.getId() == App.id("ssmm_task_layout_bottom")) {
            if (getCurSideTask() != null) {
                TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
                TaskControlManager.getInstance(getContext()).setTaskListener(this);
                TaskControlManager.getInstance(getContext()).doTask(getContext());
            }
        }
    }

    @Override
    public void onProgress(SideTask task, int progress) {
        // The base class handles the callback first; then the label is refreshed.
        super.onProgress(task, progress);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onFinished(SideTask task) {
        super.onFinished(task);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onFail(SideTask task, String failReason) {
        // The label is refreshed and the failure reason is shown through CustomToastShow with the
        // fragment's context.
        mHandler.sendEmptyMessage(0);
        CustomToastShow.showToast(getContext(), failReason, Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued messages keeps handleMessage from running after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
