/*
 * Shows one main task in a shared layout: onCreateView inflates it, onActivityCreated fills the
 * title, icon, earn label and side-task list from getMainTask(), and the bottom button starts the
 * current side task through TaskControlManager. Failures come back through onFail and are shown as
 * a short toast.
 */
package com.lf.mm.activity.content;

import android.os.Bundle;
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

public class TaskFragmentForWall extends TaskFragmentBase implements View.OnClickListener{
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// With no main task the layout stays unfilled and the bottom button gets no click
		// listener, so onClick is not reached from it.
		if(getMainTask() != null){
			getView().findViewById(App.id("ssmm_task_layout_bottom")).setOnClickListener(this);
			
			TextView taskEarnText = (TextView)getView().findViewById(App.id("ssmm_task_text_earn"));
			// The earn label is the fixed text "+N" here, not an amount read from the task.
			taskEarnText.setText("+N");
			
			TextView taskTitleText = (TextView)getView().findViewById(App.id("ssmm_task_text_title"));
			taskTitleText.setText(getMainTask().getName());
			
			MyImageView taskIconImage = (MyImageView)getView().findViewById(App.id("ssmm_task_image_icon"));
			taskIconImage.setImagePath(getMainTask().getIcon());
			
			ListView mListTask = (ListView)getView().findViewById(App.id("ssmm_task_list"));
			SideTaskAdapter taskAdapter = new SideTaskAdapter(getContext(), 0, getMainTask().getSideTasks());
			mListTask.setAdapter(taskAdapter);
			
			Button mStatusText = (Button)getView().findViewById(App.id("ssmm_task_layout_bottom"));
			mStatusText.setText("进入"+getMainTask().getName());
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates with no parent, so container is ignored; the views are looked up later in
		// onActivityCreated through getView().
		return View.inflate(getContext(), R.layout(getContext(),"ssmm_item_expand_task_info"), null);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == App.id("ssmm_task_layout_bottom")){
			if(getCurSideTask() != null){
				
				// The current side task and this fragment as listener are handed to the manager
				// before doTask, which is how onFail below can be reached.
				TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
				TaskControlManager.getInstance(getContext()).setTaskListener(this);
				TaskControlManager.getInstance(getContext()).doTask(getContext());
			}
			
		}
	}
	
	@Override
	public void onFail(SideTask sideTask, String failMessage) {
		CustomToastShow.showToast(getContext(), failMessage, Toast.LENGTH_SHORT);
	}
}
