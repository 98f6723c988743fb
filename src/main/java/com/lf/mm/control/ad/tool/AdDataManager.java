/*
 * Keeps one process-wide manager that hands out one AdDataLoader per ad id. A loader is created on
 * first request and reused after that, so every caller sees the same loaded bean.
 */
package com.lf.mm.control.ad.tool;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdDataManager {

	private Context mContext;
	private Map<String, AdDataLoader> mADLoaderMap;
	private static AdDataManager mAdDataManager = null;

	/**
	 * Lazy creation without synchronization. The context matters only on the first call.
	 */
	public static AdDataManager getInstance(Context context) {
		if (null == mAdDataManager) {
			mAdDataManager = new AdDataManager(context);
		}
		return mAdDataManager;
	}

	private AdDataManager(Context context) {
		// Keeps the application context, so the singleton holds no reference to the caller's
		// context.
		this.mContext = context.getApplicationContext();
		mADLoaderMap = new HashMap<String, AdDataLoader>();
	}

	public AdDataLoader getAdLoader(String ad_id) {
		if (!mADLoaderMap.containsKey(ad_id)) {
			AdDataLoader adLoader = new AdDataLoader(mContext, ad_id);
			mADLoaderMap.put(ad_id,adLoader);
			return adLoader;
		}else{
			return mADLoaderMap.get(ad_id);
		}
	}

}
