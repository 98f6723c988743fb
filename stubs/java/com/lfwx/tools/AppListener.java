/* Stand-in for the Waps (万普) offer wall SDK. */
package com.lfwx.tools;

/**
 * 积分墙关闭和下载的通知, 按需覆盖
 */
public class AppListener {

	public void onOffersClose() {
	}

	public void onDownloadStart(String appName, String pkg) {
	}

	public void onDownloadFinish(String appName, String pkg) {
	}

	public void onDownloadBreak(int id, String appName, String pkg) {
	}

	public void onGetDownloadPercent(int percent, String appName, String pkg) {
	}
}
