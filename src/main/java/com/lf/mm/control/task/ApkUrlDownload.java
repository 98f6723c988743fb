/*
 * Maps a download url to a file path in the public Downloads folder.
 */
package com.lf.mm.control.task;

import android.content.Context;
import android.os.Environment;

import com.lf.view.tools.imagecache.FileNameGenerator;

import java.io.File;

/**
 * 下载地址对应的本地apk路径, 与ApkDownLoadTool的存放规则相同
 */
public class ApkUrlDownload {

	public static String getApkFile(Context context, String url) {
		String fileName;
		// A url ending in /files/game.apk gives game.apk; other urls get a name from
		// FileNameGenerator plus ".apk".
		if (url.endsWith(".apk")) {
			fileName = url.substring(url.lastIndexOf("/") + 1);
		} else {
			fileName = FileNameGenerator.generator(url) + ".apk";
		}
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ File.separator + fileName;
	}
}
