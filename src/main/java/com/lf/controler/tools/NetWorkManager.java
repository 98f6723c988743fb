/*
 * A singleton that reads the active network from ConnectivityManager on every call, so its answers
 * always reflect the current moment. getConType is the base for the other two answers;
 * getWifiStatue only turns getConType's result into 1 or 0.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current connection: getConType() is 0 without one, 2 on Wi-Fi, 1 on anything else.
 */
public class NetWorkManager {

	private static NetWorkManager mInstance;
	private Context mContext;

	public static synchronized NetWorkManager getInstance(Context context) {
		if (mInstance == null) {
			// The application context is stored, so the singleton does not keep an Activity alive.
			mInstance = new NetWorkManager(context.getApplicationContext());
		}
		return mInstance;
	}

	private NetWorkManager(Context context) {
		mContext = context;
	}

	private NetworkInfo getInfo() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is present but not yet connected, such as one still connecting, counts as
		// no connection.
		return info != null && info.isConnected() ? info : null;
	}

	public boolean isConnect() {
		return getInfo() != null;
	}

	public int getConType() {
		NetworkInfo info = getInfo();
		if (info == null) {
			return 0;
		}
		// Every non-Wi-Fi type, mobile or otherwise, gives 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	/** 1 on Wi-Fi, else 0. */
	public int getWifiStatue() {
		return getConType() == 2 ? 1 : 0;
	}
}
