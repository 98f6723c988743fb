/*
 * Reads this app's own package entry: the version name, and single meta-data values from the
 * manifest converted to text. Both give null when the lookup fails.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * This app's version name and manifest meta-data.
 */
public class SoftwareData {

	public static String getVersionName(Context context) {
		try {
			// The result can be null when the manifest sets no versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The application's meta-data value as a String, null when absent. */
	public static String getMetaData(String key, Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all.
			if (info.metaData == null || info.metaData.get(key) == null) {
				return null;
			}
			// String.valueOf also turns number and boolean values into text, so an integer 123
			// comes back as "123".
			return String.valueOf(info.metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
