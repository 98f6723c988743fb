/*
 * Shows one main task with its side tasks, and drives a download or sign-in side task from a
 * single bottom button. onActivityCreated fills the header, side-task list, description and
 * preview images from getMainTask(), and binds the button to onClick. onClick hands the current
 * side task to the TaskControlManager singleton with this fragment as its listener. The manager's
 * onProgress, onFinished and onFail callbacks each post the task to mHandler, which redraws the
 * bottom label and progress bar from the task's type and status. mDownloadStatus is shared by
 * onClick, onFinished and onFail to stop a second type "10" or "5" run while one is going.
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
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TaskFragmentForTA extends TaskFragmentBase implements View.OnClickListener {

	/**
	 * Written only by mHandler; it and mProgressBar are looked up in onActivityCreated, so they
	 * stay unset when there is no main task.
	 */
	private TextView mStatusText;
	private ProgressBar mProgressBar;// ssmm_task_layout_bottom_process
	/**
	 * Set when a type "10"/"5" download is started from onClick, and cleared in onFinished or when
	 * it fails. While it is set, further clicks on those types do not call doTask again.
	 */
	private boolean mDownloadStatus = false;

	/**
	 * Updates the bottom status text and progress bar for the task carried in msg.obj
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message queued before the view was torn down is dropped here instead of writing
			// into views that are no longer shown.
			if (getView() == null) {
				return;
			}
			SideTask task = (SideTask) msg.obj;
			if ("20".equals(task.getTaskTypeId())) {
				mStatusText.setText(App.string("ssmm_task_award_step2_switcher_undone"));
			} else if ("10".equals(task.getTaskTypeId()) || "5".equals(task.getTaskTypeId()) || "101".equals(task.getTaskTypeId())) {
				// -1 shows the download label, -2 shows the percent from arg1, and -3 hides the
				// bar and picks open or install from isInstall. Any other status leaves the label
				// unchanged.
				switch (task.getTaskStatus()) {
				case -1:
					mStatusText.setText(App.string("ssmm_task_status_download"));
					break;
				case -2:
					// Only onProgress fills arg1, e.g. 42 shows "42%" and moves the bar to 42.
					// Messages from onResume, onFinished or onFail carry 0, so a task still at -2
					// then reads "0%".
					int process = msg.arg1;
					mStatusText.setText(process + "%");
					mProgressBar.setProgress(process);
					break;
				case -3:
					// Nothing in this class makes the bar visible again once it is hidden.
					mProgressBar.setVisibility(View.GONE);
					boolean isInstall = task.isInstall(getContext());
					if (isInstall) {
						mStatusText.setText(App.string("ssmm_task_status_open"));
					} else {
						mStatusText.setText(App.string("ssmm_task_status_install"));
					}
					break;
				}
			}
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a main task no view is filled or bound, so the fragment shows the bare inflated
		// layout.
		if(getMainTask()!=null){
		mStatusText = (TextView) getView().findViewById(App.id("ssmm_task_text_bottom_install"));
		mProgressBar = (ProgressBar) getView().findViewById(App.id("ssmm_task_layout_bottom_process"));
		getView().findViewById(App.id("ssmm_task_layout_bottom")).setOnClickListener(this);
		TextView mEarnText = (TextView) getView().findViewById(App.id("ssmm_task_text_earn"));
		mEarnText.setText("+" + getMainTask().getMoney());
		TextView mTaskTitleText = (TextView) getView().findViewById(App.id("ssmm_task_text_title"));
		mTaskTitleText.setText(getMainTask().getName());
		TextView sizeText = (TextView) getView().findViewById(App.id("ssmm_task_text_size"));
		// The size label comes from the first side task; with a null or empty list it keeps its
		// layout text.
		if (getMainTask().getSideTasks() != null && getMainTask().getSideTasks().size() > 0) {
			SideTask sideTask = getMainTask().getSideTasks().get(0);
			sizeText.setText(sideTask.getSize());
		}
		MyImageView iconImage = (MyImageView) getView().findViewById(App.id("ssmm_task_image_icon"));
		iconImage.setImagePath(getMainTask().getIcon());
		MySideTaskListView mTaskList = (MySideTaskListView) getView().findViewById(App.id("ssmm_task_list"));
		SideTaskAdapter mAdapter = new SideTaskAdapter(getContext(), 0, getMainTask().getSideTasks());
		mTaskList.setAdapter(mAdapter);
		TextView mTaskIntroduceText = (TextView) getView().findViewById(App.id("ssmm_task_text_introduce_message"));
		mTaskIntroduceText.setText(getMainTask().getDetails());

		TextView mTaskFormText = (TextView) getView().findViewById(App.id("ssmm_task_text_task_form"));
		// The push factory name is read without a null check, so getPushFactory() must return an
		// object here.
		mTaskFormText.setText("此应用由" + getMainTask().getPushFactory().getFactoryName() + "推荐");
		
		ObservableScrollView mScrollView = (ObservableScrollView) getView().findViewById(App.id("ssmm_task_scroll_show"));
		ObservableScrollView.OnScrollListener mOnScrollchange = new ObservableScrollView.OnScrollListener() {
			@Override
			public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
				// The top divider is hidden only at the very top, y == 0; at y = 1 or lower down
				// it shows. The view check skips callbacks with no view attached.
				if(getView()!=null){
					if (y == 0) {
						getView().findViewById(App.id("ssmm_task_line_top")).setVisibility(View.INVISIBLE);
					} else {
						getView().findViewById(App.id("ssmm_task_line_top")).setVisibility(View.VISIBLE);
					}
				}
			}
		};
		mScrollView.setOnScrollListener(mOnScrollchange);
		UnScrollListView preImageList = (UnScrollListView) getView().findViewById(App.id("layout_small_list"));
		MianTaskPreAdapter preAdapter = new MianTaskPreAdapter(getContext(), getMainTask().getInfoImages());
		preImageList.setAdapter(preAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-renders the bottom label from the current side task each time the fragment resumes.
		// With every side task done there is none, and the label is left as it is.
		if (getCurSideTask() != null) {
			Message msg = mHandler.obtainMessage();
			msg.obj = getCurSideTask();
			mHandler.sendMessage(msg);
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is looked up by name at run time and inflated with no parent, so the
		// container's layout params are not applied.
		return View.inflate(getContext(), R.layout(getContext(), "ssmm_item_task_info"), null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == App.id("ssmm_task_layout_bottom")) {
			if (getCurSideTask() == null) {
				return;
			}
			// The analytics event is logged on every tap, even one the guard ignores. Type "101"
			// is not matched here, so a tap on such a task does nothing.
			if ("10".equals(getCurSideTask().getTaskTypeId()) || "5".equals(getCurSideTask().getTaskTypeId())) {
				MobclickAgent.onEvent(getContext(), "task_click_downloadbtn", getCurSideTask().getMainId());
				if (!mDownloadStatus) {
					mDownloadStatus = true;
					TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
					TaskControlManager.getInstance(getContext()).setTaskListener(this);
					TaskControlManager.getInstance(getContext()).doTask(getContext());
				}
			} else if ("20".equals(getCurSideTask().getTaskTypeId())) {
				MobclickAgent.onEvent(getContext(), "task_click_signbtn", getCurSideTask().getMainId());
				TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
				TaskControlManager.getInstance(getContext()).setTaskListener(this);
				TaskControlManager.getInstance(getContext()).doTask(getContext());
			}
		}
	}

	@Override
	public void onProgress(SideTask task, int progress) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = progress;
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFinished(SideTask task) {
		// The base class handles the finish first; only then is the guard cleared, so the next tap
		// can start a new run.
		super.onFinished(task);
		mDownloadStatus = false;
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFail(SideTask task, String failReason) {
		// When a type "20" task fails, the first sibling of type "10", "101" or "5" is restarted.
		// Any other failure clears the download guard and shows failReason.
		if(task.getTaskTypeId().equals("20")){
			List<SideTask> sideTaskList=task.getMainTask().getSideTasks();
			// Only the first matching sibling is restarted. If none matches, nothing restarts and
			// failReason is not shown.
			for(int i=0;i<sideTaskList.size();i++){
				SideTask side=sideTaskList.get(i);
				if("10".equals(side.getTaskTypeId())||"101".equals(side.getTaskTypeId())||"5".equals(side.getTaskTypeId())){
					MobclickAgent.onEvent(getContext(), App.string("sign_app_isremove"));
					CustomToastShow.showToast(getContext(), failReason+" 开始重新下载", Toast.LENGTH_SHORT);
					// The guard is set so taps cannot start a second run while the restart goes
					// on. The sibling is relabelled "101", which mHandler renders like a download.
					mDownloadStatus=true;
					side.setTaskTypeId("101");
					TaskControlManager.getInstance(getContext()).setSideTask(side);
					TaskControlManager.getInstance(getContext()).setTaskListener(this);
					TaskControlManager.getInstance(getContext()).doTask(getContext());
					break;
				}
			}
			
		}else{
			// A failed download may be started again by the next click.
			mDownloadStatus = false;
			CustomToastShow.showToast(getContext(), failReason, Toast.LENGTH_SHORT);
		}
		// The message carries the failed task, so after a type "20" failure the label shows the
		// unfinished-switch text rather than the restarted download.
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued label updates so none of them run after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
