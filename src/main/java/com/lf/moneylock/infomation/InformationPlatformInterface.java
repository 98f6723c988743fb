/*
 * Base class for information platforms. Each platform supplies an id, loads, refreshes and shows
 * items for a group, and reports results to the single InformationLoadListener set through
 * setInformationLoadListener.
 */
package com.lf.moneylock.infomation;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * 资讯平台
 */
public abstract class InformationPlatformInterface {
	public interface InformationLoadListener {
		/**
		 * Status value passed to onLoad on success; InformationManager forwards it as the "status"
		 * extra of its broadcast.
		 */
		int STATUS_SUCCESS = 0;

		void onLoad(int status, String platformID, String group,
				ArrayList<Information> addInformations);

		void onChange(String platformID, String group,
				ArrayList<Information> informations);
	}

	/**
	 * Subclasses need a public constructor that takes a Context, because InformationPlatformLoader
	 * creates them by reflection through that constructor.
	 */
	public InformationPlatformInterface(Context context) {

	}

	/**
	 * 平台id
	 */
	public abstract  String getPlatFormId() ;

	/**
	 * 匹配资讯组合
	 * 
	 * @param group
	 */
	public abstract String matchGroup(String group);

	/**
	 * 载入资讯
	 * 
	 * @param group
	 */
	public abstract void load(String group);
	public abstract void refresh(String group);

	/**
	 * 展示
	 * 
	 * @param infomation
	 * @param context
	 */
	public abstract void show(Information infomation, Activity context);

	private InformationLoadListener mListener;

	/**
	 * 信息加载的监听事件
	 * 
	 * @param listener
	 */
	public void setInformationLoadListener(InformationLoadListener listener) {
		mListener = listener;
	}

	public InformationLoadListener getInformationLoadListener() {
		return mListener;
	}
}
