/*
 * Static helpers over PackageManager. isInstall and getLaunchIntent look up an installed package
 * by name. isComplete checks that a file on disk parses as an APK, and install hands such a file
 * to the system installer. MultiFunDownload calls isComplete before it starts downloading and
 * calls install and getLaunchIntent afterwards.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Installed apps and APK files.
 */
public class ApkUtil {

	public static boolean isInstall(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			// Flags 0 request no extra details, because only whether NameNotFoundException is
			// thrown decides the answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The file exists and reads as an APK. */
	public static boolean isComplete(Context context, String apkPath) {
		// A file that is cut short or is not an APK makes getPackageArchiveInfo return null, so it
		// counts as incomplete.
		return apkPath != null && new File(apkPath).isFile()
				&& context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
	}

	/** Opens the platform installer for the file. */
	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK is required because the caller may pass the application context, which has no
		// activity task to start in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** null when the app is not installed or has no launcher activity. */
	public static Intent getLaunchIntent(Context context, String packageName) {
		return packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
	}
}
