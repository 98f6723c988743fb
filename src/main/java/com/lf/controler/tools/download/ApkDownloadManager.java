/*
 * A singleton that gives out one MultiFunDownload per URL. A second create for the same URL
 * returns the same object, with its running state and listener. A receiver for PACKAGE_ADDED,
 * registered once on the application context, passes each installed package name to every
 * download, and each download decides whether it is the one waiting for that package.
 */
package com.lf.controler.tools.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one MultiFunDownload per URL, so the state of a download started earlier can be read
 * again, and tells the downloads when a package gets installed.
 */
public class ApkDownloadManager {

	private static ApkDownloadManager mInstance;
	private Context mContext;
	/**
	 * Entries are never removed, so every download created lives as long as the process.
	 */
	private Map<String, MultiFunDownload> mDownloads = new HashMap<String, MultiFunDownload>();

	public static synchronized ApkDownloadManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ApkDownloadManager(context.getApplicationContext());
		}
		return mInstance;
	}

	private ApkDownloadManager(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// PACKAGE_ADDED broadcasts carry "package:<name>" data, and a filter without this scheme
		// would match none of them.
		filter.addDataScheme("package");
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
				// It locks the same monitor as create(), so the map is not changed while it is
				// being walked.
				synchronized (ApkDownloadManager.this) {
					for (MultiFunDownload download : mDownloads.values()) {
						download.onPackageAdded(pkg);
					}
				}
			}
		}, filter);
	}

	public synchronized MultiFunDownload create(String url) {
		MultiFunDownload download = mDownloads.get(url);
		if (download == null) {
			download = new MultiFunDownload(mContext, url);
			mDownloads.put(url, download);
		}
		return download;
	}
}
