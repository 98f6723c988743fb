package com.lf.mm.control.task.tool;

import android.content.Context;

import com.lf.mm.control.task.ITaskListener;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.IPromise;
import com.mobi.tool.R;
import com.yql.dr.sdk.DRSdk;

import java.util.ArrayList;

/**
 * [推送] 点入积分墙(DRSdk)的任务源, 任务id前缀dianru_; 第三方任务在点入墙中完成
 */
public class DianRTaskTuis extends TuisFactory {

	public DianRTaskTuis(Context context) {
		super(context);
	}

	@Override
	public int getPriority() {
		return Integer.parseInt(getContext().getResources().getString(R.string(getContext(), "priority_dianru")));
	}

	@Override
	public boolean isInstall() {
		try {
			// SDK存在即视为已安装
			Class.forName("com.yql.dr.sdk.DRSdk");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * 平台没有可转换的任务: 数据源为空
	 */
	@Override
	public void init(Context activity, IPromise<Boolean> promise) {
		setDataSource(new ArrayList<MainTask>());
		promise.onSuccess(true);
	}

	@Override
	public String getFactoryName() {
		return "DianRu";
	}

	private ITaskListener taskListener;

	public void setTaskListener(ITaskListener taskListener) {
		this.taskListener = taskListener;
	}

	/**
	 * 打开点入墙做任务, 完成由服务器推送的收益消息通知
	 */
	@Override
	public void doTask(SideTask side) {
		DRSdk.showOfferWall(getContext(), 1);
	}

	@Override
	public void showTask(SideTask sideTask) {
	}
}
