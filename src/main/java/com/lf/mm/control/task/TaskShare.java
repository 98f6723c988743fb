/*
 * Runs a share-to-earn task. doTask builds a ShareBean from the task intent's extras, picks the
 * platform from its "platform" extra and hands both to ShareManager.directShare with itself as
 * IShareListener. A reported share success logs a Umeng event and asks IncomeManager to complete
 * the task, passing the result to the listener; a share failure reports "分享失败". The static isNeed
 * keeps only QQ-zone and WeChat-moments tasks whose apps are installed.
 */
package com.lf.mm.control.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.NetWorkManager;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.share.IShareListener;
import com.lf.mm.control.share.ShareBean;
import com.lf.mm.control.share.ShareImage;
import com.lf.mm.control.share.ShareManager;
import com.lf.mm.control.share.SharePlatform;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

public class TaskShare extends ITaskApi implements IShareListener {
	
	private ITaskListener taskListener;
	
	//邀请码参数
	private final String PARAMS_INVITECODE = "invite_code";
	
	public TaskShare(Context context) {
		super(context);
	}
	
	@Override
	public void doTask(Context curContext) {
		// The network check comes first, so an offline device reports failure even before sideTask
		// is checked.
		if(!NetWorkManager.getInstance(context).isConnect() ){
			if(taskListener != null){
				taskListener.onFail(sideTask, "请检查网络");
			}
			return;
		}
		
		if(sideTask == null){
			return;
		}
		
		// The context given to the constructor must be an Activity, or these casts throw
		// ClassCastException.
		ShareManager shareManager = ShareManager.getInstance((Activity)this.context);
		String url = sideTask.getEntry().getIntent().getStringExtra("url");
		String params = sideTask.getEntry().getIntent().getStringExtra("params");
		// When "params" is exactly "invite_code", the user's friend code is appended as a num
		// query, so a url u becomes u?num=<code>.
		if(params != null && !params.equals("") && params.equals(PARAMS_INVITECODE)){
			url += "?num="+UserManager.getInstance(this.context).getUser().getFriendCode();
		}
		ShareBean shareBean = new ShareBean();
		if(url!=null){
			shareBean.setUrl(url);
		}
		
		String imageUrl = sideTask.getImageUrl();
		if(imageUrl != null){
			ShareImage shareImage = new ShareImage(this.context, imageUrl);
			shareBean.setImage(shareImage);
		}
		
		String title = sideTask.getEntry().getIntent().getStringExtra("title");
		// The moments title replaces the ordinary title only for WEIXIN_FRIEND.
		String firendsTitle = sideTask.getEntry().getIntent().getStringExtra("firends_title");
		shareBean.setTitle(title);

		SharePlatform platform = choosePlatform(sideTask);
		if(platform == SharePlatform.WEIXIN_FRIEND)
		{
			//如果是微信朋友圈分享，使用特定的firends_title
			shareBean.setTitle(firendsTitle);
		}
		
		// The final url, including any invite code, is appended after a space so it appears in the
		// shared text.
		String content = sideTask.getEntry().getIntent().getStringExtra("content");
		if(url != null){
			content += " "+url;
		}
		shareBean.setContent(content);
		shareManager.directShare((Activity)context, shareBean, platform, this);
		
		// Logged when the share starts, not when it succeeds; a null platform is logged as "其他".
		String nick = getPlatformNick(platform);
		MobclickAgent.onEvent(context,  context.getString(R.string(context, "sharetask_platform_collect")), nick);
	}
	
	private String getPlatformNick(SharePlatform platform){
		String nick = "其他";
		if(platform == SharePlatform.QQ){
			nick = "QQ";
		}else if(platform == SharePlatform.QQ_ZONE){
			nick = "QQ空间";
		}else if(platform == SharePlatform.SINA){
			nick = "新浪微博";
		}else if(platform == SharePlatform.SMS){
			nick = "短信";
		}else if(platform == SharePlatform.TENCENT){
			nick = "腾讯微博";
		}else if(platform == SharePlatform.WEIXIN){
			nick = "微信";
		}else if(platform == SharePlatform.WEIXIN_FRIEND){
			nick = "朋友圈";//通过微信 朋友圈
		}
		
		return nick;
	}

	/**
	 * 选择平台
	 * @param sideTask
	 * @return
	 */
	private SharePlatform choosePlatform(SideTask sideTask){
		// Only "qzone" and "firends" map to a platform; any other value gives null.
		String platform = sideTask.getEntry().getIntent().getStringExtra("platform").trim();
		if("qzone".equals(platform)){
			return SharePlatform.QQ_ZONE;
		}else if("firends".equals(platform)){
			return SharePlatform.WEIXIN_FRIEND;
		}
		
		return null;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void setTaskListener(ITaskListener taskListener) {
		this.taskListener = taskListener;
	}

	@Override
	public void onStart() {

	}

	/**
	 * Completion is requested only after the share SDK reports success, and the listener receives
	 * the income server's answer.
	 */
	@Override
	public void onSuccess(SharePlatform platform) {
		String nick = getPlatformNick(platform);
		MobclickAgent.onEvent(context, context.getString(R.string(context, "sharetask_platform_success_collect")), nick);
		IncomeManager.getInstance(context).requestCompletedTasks(sideTask, new DataResponse<Boolean>() {

			@Override
			public void onSuccess(Boolean t) {
				if(taskListener != null){
					taskListener.onFinished(sideTask);
				}
			}

			@Override
			public void onErr(int status, String err) {
				if(taskListener != null){
					taskListener.onFail(sideTask,err);
				}
			}
		});
	}

	@Override
	public void onFail(SharePlatform platform) {
		if(taskListener != null){
			taskListener.onFail(sideTask, "分享失败");
		}
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	public static boolean isNeed(Context context, SideTask sideTask) {
		// Besides the installed-app check, "firends" also needs ShareManager.isOffical to pass. A
		// missing platform extra, any other value, or another task type returns false.
		if(sideTask.getTaskTypeId().equals(TYPE_SHARE)){
			String platform = sideTask.getEntry().getIntent().getStringExtra("platform");
			if(platform != null){
				String temp = platform.trim();
				//QQ空间：单独安装了空间或者安装了QQ均可
				if ("qzone".equals(temp)
						&& (ApkUtil.isInstall(context, "com.qzone") || ApkUtil.isInstall(context, "com.tencent.mobileqq")))
				{
					return true;
				}
				else if ("firends".equals(temp)
						&& (ApkUtil.isInstall(context, "com.tencent.mm") && ShareManager.isOffical(context)))
				{
					return true;
				}
			}
		}
		return false;
	}

}
