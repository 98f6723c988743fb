/*
 * Builds a lasting record of every package ever installed. The constructor merges the installed
 * packages into a string set in preferences. It then registers a PACKAGE_ADDED receiver on the
 * application context for the rest of the process; the receiver adds each new package and relays
 * it. The set only grows, so isInstalled stays true after an uninstall.
 */
package com.lf.dbutil.tool.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Install history of the device: every package seen installed (at start and by PACKAGE_ADDED) is
 * kept, so a package removed later still counts as installed before. Each PACKAGE_ADDED is passed
 * on as "do.task.package.add" with the package in "tag".
 */
public class PackageRecordManager {

	private static final String KEY_PACKAGES = "packages";
	private static PackageRecordManager mInstance;
	private Context mContext;
	private SharedPreferences mPreferences;

	private PackageRecordManager(Context context) {
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences("package_record", Context.MODE_PRIVATE);
		// The set returned by getStringSet must not be modified in place, so it is copied before
		// adding, and a fresh set is written back.
		Set<String> packages = new HashSet<String>(mPreferences.getStringSet(KEY_PACKAGES, new HashSet<String>()));
		for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
			packages.add(info.packageName);
		}
		mPreferences.edit().putStringSet(KEY_PACKAGES, packages).commit();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		// The "package" data scheme is needed for PACKAGE_ADDED to match, since that broadcast
		// carries the package as its data URI.
		mContext.registerReceiver(mReceiver, filter);
	}

	public static PackageRecordManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PackageRecordManager(context);
		}
		return mInstance;
	}

	/**
	 * Whether the package has ever been seen installed on this device.
	 */
	public boolean isInstalled(String packageName) {
		return mPreferences.getStringSet(KEY_PACKAGES, new HashSet<String>()).contains(packageName);
	}

	/**
	 * Whether one of these folders (relative to the external storage) exists: the app they belong
	 * to was installed before.
	 */
	public boolean isFloadInstalled(List<String> folderRules) {
		if (folderRules != null) {
			for (String folder : folderRules) {
				// An empty entry would resolve to the storage root itself, which exists, so it is
				// skipped.
				if (!folder.isEmpty() && new File(Environment.getExternalStorageDirectory(), folder).exists()) {
					return true;
				}
			}
		}
		return false;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getData().getSchemeSpecificPart();
			Set<String> packages = new HashSet<String>(mPreferences.getStringSet(KEY_PACKAGES, new HashSet<String>()));
			// A set ignores repeats, so a package added again keeps a single entry.
			packages.add(packageName);
			mPreferences.edit().putStringSet(KEY_PACKAGES, packages).commit();
			Intent add = new Intent("do.task.package.add");
			add.putExtra("tag", packageName);
			mContext.sendBroadcast(add);
		}
	};
}
