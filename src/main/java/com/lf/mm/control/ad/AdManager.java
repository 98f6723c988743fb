/*
 * Keeps one lazily created instance, returned by getInstance, and declares a listener for a list
 * of ad details or an error code and message.
 */
package com.lf.mm.control.ad;

import com.lf.mm.control.ad.bean.AdDetailBean;

import java.util.List;

public class AdManager {
	private static AdManager mAdManager;

	public static final AdManager getInstance() {
		return mAdManager == null ? mAdManager = new AdManager() : mAdManager;
	}

	private AdManager() {
	}

	public void getAdData(AdDataListener listener) {
	}

	interface AdDataListener {
		public void onSuccess(List<AdDetailBean> data);

		public void onErr(int errCode, String errMessage);
	}

}
