/*
 * Sets up APK downloads through ApkDownloadManager and saves them into the public Downloads
 * folder. Each download event becomes a broadcast using one of the action strings below. Every
 * broadcast carries this app's package name as "tag" and the caller's id, so a receiver can match
 * events to one item. loadApk returns the configured download without starting it.
 * getDownloadStatue reports the state of the download for a URL.
 */
package com.lf.mm.control.ad.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lf.controler.tools.download.ApkDownloadManager;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.MultiFunDownload;
import com.lf.view.tools.imagecache.FileNameGenerator;

import java.io.File;
import java.io.InputStream;

public class ApkDownLoadTool {
	
	/**
	 * Receivers register for these actions to follow a download's progress.
	 */
	public final static String DOWNLOAD_START= "do.task.start";
	public final static String DOWNLOAD_PAUSE = "do.task.pause";
	public final static String DOWNLOAD_REFRESH = "do.task.refresh";
	public final static String DOWNLOAD_INSTALL= "do.task.install";
	public final static String DOWNLOAD_OVER= "do.task.over";
	public final static String DOWNLOAD_START_ACTIVITY= "do.task.startactivity";
	
	/**
	 * A URL ending in ".apk" keeps its last path segment as the file name, so ".../files/game.apk"
	 * saves as "game.apk". Any other URL gets a name from FileNameGenerator with ".apk" appended.
	 */
	public static MultiFunDownload loadApk(final Context context, String url,String packageName,final int id) {
		ApkDownloadManager downLoadManager = ApkDownloadManager.getInstance(context);
		MultiFunDownload multiFunDownload = downLoadManager.create(url);
		String fileName = null;
		if (url.endsWith(".apk")) {
			int index = url.lastIndexOf("/");
			fileName = url.substring(index + 1, url.length());
		} else {
			fileName = FileNameGenerator.generator(url) + ".apk";
		}
		multiFunDownload.setPackageName(packageName);
	
		multiFunDownload
				.setDownloadFileName(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
						+ File.separator + fileName);
		// The notification is turned off, so progress reaches the app only through the broadcasts
		// sent by the listener below.
		multiFunDownload.setShowNotification(false);
	
		// Each callback builds its broadcast the same way. It uses one action per event, puts the
		// package name in "tag" and the id from the caller in "id". Only refresh adds "progress",
		// and only over adds "isOk".
		multiFunDownload
				.setDownloadListener(new MultiFunDownload.MultiDownloadListener() {
	
					@Override
					public void onStartActivity(DownloadTask task) {
						Intent intent = new Intent(DOWNLOAD_START_ACTIVITY);
						intent.putExtra("tag", context.getPackageName());
						intent.putExtra("id", id);
						context.sendBroadcast(intent);
					}
	
					@Override
					public void onInstall(DownloadTask task) {
						Intent intent = new Intent(DOWNLOAD_INSTALL);
						intent.putExtra("tag", context.getPackageName());
						intent.putExtra("id", id);
						context.sendBroadcast(intent);
					}
	
					@Override
					public void onDownloadStart(DownloadTask task) {
						Intent intent = new Intent(DOWNLOAD_START);
						intent.putExtra("tag", context.getPackageName());
						intent.putExtra("id", id);
						context.sendBroadcast(intent);
					}
	
					@Override
					public void onDownloadRefresh(DownloadTask task,
							int progress) {
						Intent intent = new Intent(DOWNLOAD_REFRESH);
						intent.putExtra("tag", context.getPackageName());
						intent.putExtra("id", id);
						intent.putExtra("progress", progress);
						context.sendBroadcast(intent);
					}
	
					@Override
					public void onDownloadPause(
							DownloadTask task) {
						Intent intent = new Intent(DOWNLOAD_PAUSE);
						intent.putExtra("tag", context.getPackageName());
						intent.putExtra("id", id);
						context.sendBroadcast(intent);
						
					}
	
					@Override
					public void onDownloadOver(int flag,
							DownloadTask task, InputStream is) {
						
						Intent intent = new Intent(DOWNLOAD_OVER);
						intent.putExtra("tag", context.getPackageName());
						intent.putExtra("id", id);
						// isOk is true only when flag is -3. Any other flag is reported as false.
						intent.putExtra("isOk", flag == -3);
						context.sendBroadcast(intent);
	
					}
				});
	
		return multiFunDownload;
	}
	
	/**
	 * 获取下载状态
	 * @param context
	 * @param url
	 * @return
	 */
	public static  int getDownloadStatue(Context context,String url){
		// Goes through create for the URL, as loadApk does, and returns its state value unchanged.
		// It sets no file name or listener.
		ApkDownloadManager downLoadManager = ApkDownloadManager.getInstance(context);
		MultiFunDownload multiFunDownload = downLoadManager.create(url);
		return multiFunDownload.getDownloadState();
	}
	
}
