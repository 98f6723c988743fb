/*
 * Two helpers for the loaders: common request parameters, and the completion broadcast. The
 * broadcast's action comes from the package name and the loader's runtime class, so receivers can
 * filter per loader class.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.Intent;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;

import java.util.Map;

/**
 * Parameters every loader request may carry, and the completion broadcast of the loaders.
 */
public class LoadUtils {

	/** This app's package, version, channel and device. */
	public static void addUniversalParam(Context context, DownloadCheckTask task) {
		task.addParams("packageName", context.getPackageName());
		task.addParams("version", SoftwareData.getVersionName(context));
		task.addParams("market", SoftwareData.getMetaData("market", context));
		task.addParams("imei", DeviceData.getImei(context));
	}

	/** One action per loader class, the same for all its instances. */
	static String getAction(Context context, Object loader) {
		// getClass() is the runtime subclass, so package "com.app" with loader com.x.NewsLoader
		// gives "com.app.com.x.NewsLoader"; separate subclasses never share an action.
		return context.getPackageName() + "." + loader.getClass().getName();
	}

	/**
	 * "baseloader_status" tells success; the message and every request parameter ride along as
	 * String extras, on failure too.
	 */
	static void sendBroadcast(Context context, String action, boolean success, String message,
			Map<String, String> params) {
		Intent intent = new Intent(action);
		intent.putExtra("baseloader_status", success);
		intent.putExtra("baseloader_message", message);
		// With null params the broadcast carries only the status and message extras.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		context.sendBroadcast(intent);
	}
}
