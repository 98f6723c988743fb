/*
 * Dispatches a pushed home task by the match string of its entry intent. "down" runs a
 * TaskHomeDownload helper whose doNext does nothing, "share" copies text and a link to the
 * clipboard, and "web" opens WebTaskActivity. "evaluate" and any other match do nothing. The main
 * task's JSON is written through TaskFlowManager before dispatch, and the stored listener is
 * handed to the download helper.
 */
package com.lf.mm.control.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.lf.mm.activity.content.WebTaskActivity;
import com.lf.mm.control.TaskFlowManager;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.user.UserManager;

public class TaskUploadImage extends ITaskApi{
	/**
	 * When the share intent's "params" extra equals this value, the user's friend code is appended
	 * to the shared URL.
	 */
	private final String PARAMS_INVITECODE="invite_code";//分享推送约定字段
	private ITaskListener taskListener;
	private TaskHomeDownload downTask;
	
	public TaskUploadImage(Context context) {
		super(context);
	}
	
	@Override
	public void doTask(final Context curContext) {
		TaskFlowManager.getInstance(curContext).writeTaskJson(curContext, sideTask.getMainId(), sideTask.getMainTask().getMainTaskJson().toString());
		
		//推送下载类型任务
		if(sideTask.getEntry().getIntent().getMatch().equals("down")){
			// The helper is created once and reused. Each call resets its listener and side task
			// so the latest ones apply.
			if(downTask==null)
				downTask = new TaskHomeDownload(curContext) {
					@Override
					public void doNext(SideTask sideTask, ITaskListener listener, Context curContext) {
					}
				};
			downTask.setTaskListener(taskListener);
			downTask.setSideTask(sideTask);
			downTask.doTask(curContext);
		}
		//推送评论类型任务
		else if(sideTask.getEntry().getIntent().getMatch().equals("evaluate")){
			
		}
		
		//推送分享类型任务
		else if(sideTask.getEntry().getIntent().getMatch().equals("share")){
			ClipboardManager cmb = (ClipboardManager)curContext.getSystemService(Context.CLIPBOARD_SERVICE);
			String content = sideTask.getEntry().getIntent().getStringExtra("content");
			String url = sideTask.getEntry().getIntent().getStringExtra("url");
			String params = sideTask.getEntry().getIntent().getStringExtra("params");
			if(params!=null&&!params.equals("")){
				if(params.equals(PARAMS_INVITECODE)){
					// A URL without a query gets "?num=" plus the friend code; one that already
					// has a query gets "&num=" instead.
					if(url.contains("?"))
						url += "&num="+UserManager.getInstance(context).getUser().getFriendCode();
					else
						url += "?num="+UserManager.getInstance(context).getUser().getFriendCode();
				}
			}
			content = content + " "+url;
			cmb.setText(content);
			Toast.makeText(curContext, "分享内容已复制", Toast.LENGTH_LONG).show();
		}
		//推送网页活动类型任务
		else if(sideTask.getEntry().getIntent().getMatch().equals("web")){
			Intent intent = new Intent(context, WebTaskActivity.class);
			Intent taskIntent = sideTask.getEntry().getIntent();
			// fillIn copies the task intent's action, data, categories and bounds onto the
			// explicit intent, keeping WebTaskActivity as the target.
			intent.fillIn(taskIntent, Intent.FILL_IN_ACTION|Intent.FILL_IN_DATA|Intent.FILL_IN_CATEGORIES|Intent.FILL_IN_SOURCE_BOUNDS);
			// Needed because the application context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	
	@Override
	@Deprecated
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	@Override
	@Deprecated
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void setTaskListener(ITaskListener taskListener) {
		this.taskListener = taskListener;
	}

}
