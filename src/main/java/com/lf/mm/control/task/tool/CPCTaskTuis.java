/*
 * Task source that plugs into TuisFactory with a fixed name and a priority read from a string
 * resource. It adds no local tasks, because init hands over an empty list and succeeds at once.
 */
package com.lf.mm.control.task.tool;

import android.content.Context;

import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.IPromise;
import com.mobi.tool.R;

import java.util.ArrayList;

/**
 * [推送] 晒铂CPC广告(点击上报+落地页下载)的任务源, 下载地址为{landing_url, click_url}的json
 */
public class CPCTaskTuis extends TuisFactory {

	public CPCTaskTuis(Context context) {
		super(context);
	}

	@Override
	public int getPriority() {
		// The resource string must hold a plain integer, or parseInt throws NumberFormatException.
		return Integer.parseInt(getContext().getResources().getString(R.string(getContext(), "priority_cpc")));
	}

	@Override
	public boolean isInstall() {
		// Unlike the wall sources, no SDK class is checked, so this source always counts as
		// present.
		return true;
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
		return "CPC";
	}

	@Override
	public void doTask(SideTask side) {
	}

	@Override
	public void showTask(SideTask sideTask) {
	}
}
