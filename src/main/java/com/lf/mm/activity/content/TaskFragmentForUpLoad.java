/*
 * Shows a main task whose side task needs a photo upload, and runs both the task and the upload
 * from two bottom buttons. onActivityCreated fills the views, registers one receiver for the
 * ad-detail and upload-info loaders, and starts both loads; their broadcasts call setAdInfo and
 * changeUploadImageStatue. The upload button opens UploadImageActivity, and onActivityResult
 * reloads the upload info so the steps redraw. The main button runs the side task through
 * TaskControlManager until the upload status is 2, then reports the task finished. Task callbacks
 * post to mHandler, which redraws that button from getCurSideTask().
 */
package com.lf.mm.activity.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.NetWorkManager;
import com.lf.mm.activity.content.View.MySideTaskListView;
import com.lf.mm.activity.content.View.ObservableScrollView;
import com.lf.mm.activity.content.adapter.MianTaskPreAdapter;
import com.lf.mm.activity.content.adapter.SideTaskAdapter;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.ad.bean.AdDetailBean;
import com.lf.mm.control.ad.tool.AdDataLoader;
import com.lf.mm.control.ad.tool.AdDataManager;
import com.lf.mm.control.imageupload.UploadInfoDataLoader;
import com.lf.mm.control.imageupload.UploadInfoManager;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.view.tools.UnScrollListView;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import java.util.Arrays;
import java.util.List;

public class TaskFragmentForUpLoad extends TaskFragmentBase implements View.OnClickListener {

	/**
	 * The main bottom Button, clicked as well as relabelled: mHandler writes the download state to
	 * it and changeUploadImageStatue writes upload success.
	 */
	private Button mStatusText;
	/**
	 * Request code for UploadImageActivity, matched in onActivityResult.
	 */
	public static final int RESULT_UPIMAGE_CODE = 2;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Answers that come after the view is gone are dropped.
			if (getView() == null) {
				return;
			}
			// Both loaders report through this one receiver, so the action string picks the
			// branch. An ad result counts only when it succeeded and its ad_id matches this main
			// task's.
			if (intent.getAction().equals(getLoader().getAction())) {
				boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
				if (isSuccess && intent.getStringExtra("ad_id").equals(getMainTask().getAd_id())) {
					setAdInfo(getLoader().get());
				}
			}else if(intent.getAction().equals(getUploadInfoDataLoader().getAction())){
				// Upload broadcasts for other main tasks, and failed loads, are ignored.
				if(getMainTask().getId().equals(intent.getStringExtra("task_id")) && intent.getBooleanExtra("baseloader_status", false)){
					changeUploadImageStatue();
				}
			}
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a main task, or with every side task done (the upload info is kept per side
		// task), nothing is registered. The failed unregister in onDestroy then lands in its
		// try/catch.
		if(getMainTask()!=null && getCurSideTask()!=null){
			// The status field and the click listener point at the same view.
			mStatusText = (Button) getView().findViewById(App.id("ssmm_task_layout_bottom"));
			getView().findViewById(App.id("ssmm_task_layout_bottom")).setOnClickListener(this);
			
			getView().findViewById(App.id("ssmm_task_layout_bottom_upload")).setOnClickListener(this);
			TextView mEarnText = (TextView) getView().findViewById(App.id("ssmm_task_text_earn"));
			mEarnText.setText("+" + getMainTask().getMoney());
			TextView mTaskTitleText = (TextView) getView().findViewById(App.id("ssmm_task_text_title"));
			mTaskTitleText.setText(getMainTask().getName());
			TextView sizeText = (TextView) getView().findViewById(App.id("ssmm_task_text_size"));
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
			ObservableScrollView mScrollView = (ObservableScrollView) getView().findViewById(App.id("ssmm_task_scroll_show"));
			ObservableScrollView.OnScrollListener mOnScrollchange = new ObservableScrollView.OnScrollListener() {
				@Override
				public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
					if (y == 0) {
						getView().findViewById(App.id("ssmm_task_line_top")).setVisibility(View.INVISIBLE);
					} else {
						getView().findViewById(App.id("ssmm_task_line_top")).setVisibility(View.VISIBLE);
					}
				}
			};
			mScrollView.setOnScrollListener(mOnScrollchange);
			// The receiver is registered before loadAd and loadUploadInfo below, so their answers
			// find it in place.
			IntentFilter infilter = new IntentFilter();
			infilter.addAction(getLoader().getAction());
			infilter.addAction(getUploadInfoDataLoader().getAction());
			getContext().registerReceiver(mBroadcastReceiver, infilter);//广播接收器
			// With a cached ad bean the views are filled at once; otherwise the receiver fills
			// them when loadAd answers. The preview list gets an adapter only in setAdInfo, so
			// without an ad id it stays empty.
			if (getMainTask().getAd_id() != null) {
				AdDetailBean adBean = getLoader().get();
				if (adBean != null) {
					setAdInfo(adBean);
				} else {
					getLoader().loadAd();
				}
			}
			// Always loaded here; its success broadcast is what first draws the upload steps.
			getUploadInfoDataLoader().loadUploadInfo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty message is enough because the handler reads the status from getCurSideTask(),
		// with arg1 at 0. With every side task done there is none, and nothing is redrawn.
		if (getCurSideTask() != null) {
			mHandler.sendMessage(mHandler.obtainMessage());
		}
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return View.inflate(getContext(), R.layout(getContext(), "ssmm_item_uploadimage_task_info"), null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == App.id("ssmm_task_layout_bottom")) {
			// Until the upload info has loaded the status counts as -1, not uploaded. Status 2
			// switches the button from running the task to reporting it finished.
			int imgStatue = getUploadInfoDataLoader().get() == null ? -1 : getUploadInfoDataLoader().get().getStatue();
			// Status 2 is upload success, as in changeUploadImageStatue. Only a successful
			// taskFinished answer marks the side task finished, and getCurSideTask() is read when
			// that answer arrives.
			if(imgStatue==2){
				TaskControlManager.getInstance(App.mContext).taskFinished(getCurSideTask(), new DataResponse<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						getCurSideTask().setFinished(true);
					}
					@Override
					public void onErr(int errCode, String errMsg) {
						Toast.makeText(App.mContext, "获取数据失败，稍后重试",Toast.LENGTH_LONG).show();
					}
				});
			}else{
				// -2 is the running download status, so a tap during a download does not start it
				// again.
				if (getCurSideTask() == null || getCurSideTask().getTaskStatus() == -2) {
					return;
				}
				TaskControlManager.getInstance(getContext()).setSideTask(getCurSideTask());
				TaskControlManager.getInstance(getContext()).setTaskListener(this);
				TaskControlManager.getInstance(getContext()).doTask(getContext());
			}
		}else if (v.getId() == App.id("ssmm_task_layout_bottom_upload")) {
			// Opens the upload screen for this main/side task pair; the request code brings the
			// result back to onActivityResult.
			Intent i = new Intent(getContext(), UploadImageActivity.class);
			i.putExtra("main_task_id", getMainTask().getId());
			i.putExtra("side_task_id", getCurSideTask().getId());
			// Until the upload info has loaded, the screen opens as for a first upload.
			if (getUploadInfoDataLoader().get() != null) {
				i.putExtra("image_url", getUploadInfoDataLoader().get().getImagePath());
				i.putExtra("info", getUploadInfoDataLoader().get().getMsg());
			}
			startActivityForResult(i, RESULT_UPIMAGE_CODE);
		}
	}

	/**
	 * 设置控件内容
	 */
	private void setAdInfo(AdDetailBean adBean) {
		// Overwrites the current side task's entry source URL with the ad's APK URL before the
		// views are filled, so a current side task must exist.
		getCurSideTask().getEntry().setSrcUrl(adBean.getApk_url());
		TextView mTaskIntroduceText = (TextView) getView().findViewById(R.id(getContext(), "ssmm_task_text_introduce_message"));
		mTaskIntroduceText.setText(adBean.getInfo());
		TextView sizeText = (TextView) getView().findViewById(App.id("ssmm_task_text_size"));
		sizeText.setText(adBean.getApk_size());
		List<String> imageList;
		// Home tasks take their preview images from the ad; others keep the main task's own list.
		if (getMainTask().isHomeTask()) {
			imageList = Arrays.asList(adBean.getInfo_img());
		} else {
			imageList = getMainTask().getInfoImages();
		}
		UnScrollListView preImageList = (UnScrollListView) getView().findViewById(App.id("layout_small_list"));
		MianTaskPreAdapter preAdapter = new MianTaskPreAdapter(getContext(), imageList);
		preImageList.setAdapter(preAdapter);
		// Hidden when the list is empty or getConType() returns anything other than 2. It is never
		// made visible again here.
		if(imageList.size()==0||NetWorkManager.getInstance(App.mContext).getConType()!=2){
			preImageList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All three calls share one try, so if unregisterReceiver throws, neither loader is
		// released.
		try {
			getContext().unregisterReceiver(mBroadcastReceiver);
			getLoader().release();
			getUploadInfoDataLoader().release();
		} catch (Exception e) {
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onProgress(SideTask task, int progress) {
		// Only the percent is passed on. The handler reads the task from getCurSideTask(), not
		// from the callback's argument.
		super.onProgress(task, progress);
		Message msg = mHandler.obtainMessage();
		msg.arg1 = progress;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFinished(SideTask task) {
		super.onFinished(task);
		// An empty message; arg1 stays 0, so the handler redraws from the side task's current
		// status alone.
		Message msg = mHandler.obtainMessage();
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFail(SideTask task, String failReason) {
		super.onFail(task, failReason);
		// The label is redrawn from getCurSideTask() before the toast shows failReason.
		Message msg = mHandler.obtainMessage();
		mHandler.sendMessage(msg);
		CustomToastShow.showToast(getContext(), failReason, Toast.LENGTH_SHORT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==RESULT_UPIMAGE_CODE){
			// Reloads for any result code, a cancelled screen included. A successful load then
			// redraws the steps through the receiver.
			getUploadInfoDataLoader().loadUploadInfo();
		}
	}
	
	/**
	 * Shows the image upload state: -1/0 not uploaded, 1 uploading, 2 success, 3 failed
	 */
	public void changeUploadImageStatue(){
		// Called only after a successful upload-info broadcast, which is what keeps get() non-null
		// here. Steps light up cumulatively: status 1 lights steps 1 and 2, status 2 lights all
		// three. Backgrounds are never reset, so a step lit earlier stays lit if a later status is
		// lower.
		int imgStatue = getUploadInfoDataLoader().get().getStatue();
		Button mUploadStatusText = (Button) getView().findViewById(App.id("ssmm_task_layout_bottom_upload"));
		ImageView mProgressView_1 = (ImageView)getView().findViewById(App.id("image_progress_1"));
		ImageView mProgressView_2 = (ImageView)getView().findViewById(App.id("image_progress_2"));
		ImageView mProgressView_3 = (ImageView)getView().findViewById(App.id("image_progress_3"));
		switch (imgStatue) {
		case -1:
			mUploadStatusText.setText(App.string("ssmm_uploadimage_task_status_upload"));
			break;
		case 0: 
			mUploadStatusText.setText(App.string("ssmm_uploadimage_task_status_upload"));
			mProgressView_1.setBackground(App.drawable("image_upload_progress_1"));
			break;
		case 1: 
			mProgressView_1.setBackground(App.drawable("image_upload_progress_1"));
			mProgressView_2.setBackground(App.drawable("image_upload_progress_2"));
			mUploadStatusText.setText(App.string("ssmm_uploadimage_task_status_uploading"));
			break;
		case 2: 
			mProgressView_1.setBackground(App.drawable("image_upload_progress_1"));
			mProgressView_2.setBackground(App.drawable("image_upload_progress_2"));
			mProgressView_3.setBackground(App.drawable("image_upload_progress_3"));
			// Success relabels the main button, not the upload one, and hides the upload button so
			// no further upload can start from here.
			mStatusText.setText( App.string("ssmm_uploadimage_task_status_success"));
			getView().findViewById(App.id("ssmm_task_layout_bottom_upload")).setVisibility(View.GONE);
			break;
		case 3: 
			mProgressView_1.setBackground(App.drawable("image_upload_progress_1"));
			mProgressView_2.setBackground(App.drawable("image_upload_progress_2"));
			mUploadStatusText.setText(App.string("ssmm_uploadimage_task_status_fail"));
			break;
		default:break;
		}
	}
	
	/**
	 * Updates the bottom button text from the current side task's download state
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(getView()==null){
				return;
			}
			// msg.obj is ignored. The label always reflects getCurSideTask(): onResume posts only
			// when there is one, and the task callbacks follow a tap that needs one.
			switch (getCurSideTask().getTaskStatus()) {
			case -1:
				mStatusText.setText( App.string("ssmm_task_status_download"));
				break;
			case -2:
				// arg1 holds the percent only in onProgress posts. The others carry 0, so a -2
				// status then reads "0%".
				int process = msg.arg1;
				mStatusText.setText(process + "%");
				break;
			case -3:
					boolean isInstall = getCurSideTask().isInstall(getContext());
				if (isInstall) {
					mStatusText.setText( App.string("ssmm_task_status_open"));

				} else {
					mStatusText.setText( App.string("ssmm_task_status_install"));
				}
				break;
			}
		}
	};

	private AdDataLoader getLoader() {
		return AdDataManager.getInstance(App.mContext).getAdLoader(getMainTask().getAd_id());
	}
	
	private UploadInfoDataLoader getUploadInfoDataLoader() {
		// Keyed by the signed-in user, the main task and the current side task, so getUser() and
		// getCurSideTask() must both be non-null when this is called.
		return UploadInfoManager.getInstance(App.mContext).getUploadInfoLoader(UserManager.getInstance(getContext()).getUser().getId(),getMainTask().getId(),getCurSideTask().getId());
	}
	
}
