/*
 * Builds paths inside the app's internal files directory; the helper for folders creates the
 * directory on every call, while the cookie path is only returned as a file path and nothing is
 * created for it.
 */
package com.lf.mm.control.data;

import android.content.Context;

import java.io.File;

/**
 * The app's folders and files under its private storage; each folder is made when asked for.
 */
public class AppPath {

	public static String getCookiePath(Context context) {
		return new File(context.getFilesDir(), "cookie").getAbsolutePath();
	}

	/** Task data: flow records, platform task files. */
	public static String getTaskDataFolder(Context context) {
		return folder(context, "task").getAbsolutePath();
	}

	public static File getUserHeadFolder(Context context) {
		return folder(context, "user_head");
	}

	private static File folder(Context context, String name) {
		File folder = new File(context.getFilesDir(), name);
		// The result is ignored: mkdirs returns false when the folder already exists, which is the
		// usual case after the first call.
		folder.mkdirs();
		return folder;
	}
}
