package com.lf.mm.control.task.tool;

import android.content.Context;

import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.IPromise;
import com.mobi.tool.R;

import java.util.ArrayList;

/**
 * [推送] 点乐积分墙(DevInit)的任务源, 任务id前缀dianle_
 */
public class DianLeTaskTuis extends TuisFactory {

	public DianLeTaskTuis(Context context) {
		super(context);
	}

	@Override
	public int getPriority() {
		return Integer.parseInt(getContext().getResources().getString(R.string(getContext(), "priority_dianle")));
	}

	@Override
	public boolean isInstall() {
		try {
			// SDK存在即视为已安装
			Class.forName("com.hualfling.DevInit");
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
		return "DianLe";
	}

	@Override
	public void doTask(SideTask side) {
	}

	@Override
	public void showTask(SideTask sideTask) {
	}
}
