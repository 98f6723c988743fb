/*
 * Runs a version-check task through DownloadCenter, parses the JSON answer from the stream and
 * posts the result to the main thread. There onVersion compares it with the installed versionCode
 * and shows a toast or an update dialog. Choosing to update hands the url to ApkDownloadManager
 * for a download into the public Downloads folder. release sets a flag that keeps a late answer
 * from reaching the UI and dismisses a dialog still on screen, so call it before the activity goes
 * away.
 */
package com.lf.view.tools.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.download.ApkDownloadManager;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.MultiFunDownload;
import com.lf.view.tools.imagecache.FileNameGenerator;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

/**
 * Checks the app's version against the server: the task's answer is
 * {"status":"ok","data":{"version_code":..,"version_name":..,"url":..,"desc":..}}. A newer
 * version is offered in a dialog and, if taken, downloaded and installed. A check that is not
 * automatic also says when the app is up to date or the check failed.
 */
public class UpdateManager {

	private Activity mActivity;
	private AlertDialog mDialog;
	private boolean mReleased = false;
	/**
	 * Bound to the main looper, so the toast and dialog work runs on the UI thread whatever thread
	 * onDownloadOver is called on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Activity activity) {
		mActivity = activity;
	}

	public void checkUpdate(DownloadCheckTask task, final boolean auto) {
		DownloadCenter.getInstance(mActivity).start(task, new DownloadListener() {

			@Override
			public void onDownloadStart(DownloadTask task) {
			}

			@Override
			public void onDownloadRefresh(DownloadTask task, int progress) {
			}

			@Override
			public void onDownloadPause(DownloadTask task) {
			}

			@Override
			public void onDownloadOver(int flag, DownloadTask task, InputStream is) {
				// Stays null when the answer does not parse or its status is not ok, which
				// onVersion treats as a failed check.
				JSONObject data = null;
				try {
					JSONObject json = new JSONObject(StringUtil.from(is));
					if ("ok".equals(json.getString("status"))) {
						data = json.getJSONObject("data");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject version = data;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Checked on the main thread when the post runs, so an answer that arrives
						// after release shows nothing.
						if (!mReleased) {
							onVersion(version, auto);
						}
					}
				});
			}
		});
	}

	private void onVersion(JSONObject version, boolean auto) {
		if (version == null) {
			if (!auto) {
				Toast.makeText(mActivity, "检查更新失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// If the package lookup fails, the current code stays 0, so any positive server code is
		// offered as an update.
		int curCode = 0;
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			curCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// optInt gives 0 for a missing version_code, which counts as up to date; e.g. a server
		// code of 12 against an installed 11 offers the update, and 11 does not.
		if (version.optInt("version_code") <= curCode) {
			if (!auto) {
				Toast.makeText(mActivity, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		final String url = version.optString("url");
		// Kept in mDialog so release can dismiss it.
		mDialog = new AlertDialog.Builder(mActivity).setTitle("发现新版本 " + version.optString("version_name"))
				.setMessage(version.optString("desc"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(String url) {
		MultiFunDownload download = ApkDownloadManager.getInstance(mActivity).create(url);
		// The target is the public Downloads folder, with a name that FileNameGenerator derives
		// from the url plus an .apk suffix.
		download.setDownloadFileName(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ File.separator + FileNameGenerator.generator(url) + ".apk");
		download.setShowNotification(false);
		download.start();
		Toast.makeText(mActivity, "开始下载新版本", Toast.LENGTH_SHORT).show();
	}

	public void release() {
		mReleased = true;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
