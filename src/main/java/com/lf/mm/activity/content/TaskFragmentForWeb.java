/*
 * Shows one main task like the wall fragment, but with the task's money as the earn label, and
 * keeps the bottom button's text in step with the current side task. Progress, finish and failure
 * callbacks, as well as each resume, post a message to mHandler, whose handleMessage rewrites the
 * button from getCurSideTask().isFinished(). onDestroy drops any messages still pending.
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

public class TaskFragmentForWeb extends TaskFragmentBase implements View.OnClickListener{
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(getMainTask() != null){
			getView().findViewById(App.id("ssmm_task_layout_bottom")).setOnClickListener(this);
			
			TextView taskEarnText = (TextView)getView().findViewById(App.id("ssmm_task_text_earn"));
			taskEarnText.setText("+"+getMainTask().getMoney());
			
			TextView taskTitleText = (TextView)getView().findViewById(App.id("ssmm_task_text_title"));
			taskTitleText.setText(getMainTask().getName());
			
			MyImageView taskIconImage = (MyImageView)getView().findViewById(App.id("ssmm_task_image_icon"));
			taskIconImage.setImagePath(getMainTask().getIcon());
			
			ListView mListTask = (ListView)getView().findViewById(App.id("ssmm_task_list"));
			SideTaskAdapter taskAdapter = new SideTaskAdapter(getContext(), 0, getMainTask().getSideTasks());
			mListTask.setAdapter(taskAdapter);
		}
	}
	
	/**
	 * A Handler built with no Looper binds to the Looper of the thread that creates it, so button
	 * updates run there even if task callbacks arrive on another thread. handleMessage ignores the
	 * message content, so sendEmptyMessage(0) and obtainMessage() have the same effect.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the view is gone; this check skips the update then.
			if(getView() != null){
				Button mStatusText = (Button)getView().findViewById(App.id("ssmm_task_layout_bottom"));
				if(getCurSideTask().isFinished()){
					mStatusText.setText("已完成");
				}else{
					mStatusText.setText("浏览网页");
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the button each time the fragment resumes, for example after another screen
		// was shown on top of it. With every side task done there is no current one to read.
		if(getCurSideTask() != null){
			mHandler.sendMessage(mHandler.obtainMessage());
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return View.inflate(getContext(), R.layout(getContext(),"ssmm_item_expand_task_info"), null);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == App.id("ssmm_task_layout_bottom")){
			if(getCurSideTask() != null){
				
				// Same hand-over as the wall fragment: task and listener first, then doTask, whose
				// callbacks drive the button refresh above.
				TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
				TaskControlManager.getInstance(getContext()).setTaskListener(this);
				TaskControlManager.getInstance(getContext()).doTask(getContext());
			}
			
		}
	}

	/**
	 * The base class handles the progress first, then a button refresh is queued.
	 */
	@Override
	public void onProgress(SideTask sideTask, int sideTaskProgress) {
		super.onProgress(sideTask, sideTaskProgress);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onFinished(SideTask sideTask) {
		super.onFinished(sideTask);
		mHandler.sendEmptyMessage(0);
	}

	
	@Override
	public void onFail(SideTask sideTask, String failMessage) {
		// Refreshes the button and shows the failure text as a short toast.
		mHandler.sendEmptyMessage(0);
		CustomToastShow.showToast(getContext(), failMessage, Toast.LENGTH_SHORT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message, so no refresh runs against a destroyed
		// fragment.
		mHandler.removeCallbacksAndMessages(null);
	}

}
