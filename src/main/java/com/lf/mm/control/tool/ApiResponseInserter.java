/*
 * Base download listener that turns a finished download into exactly one onSuccess or onErr call.
 * Subclasses override those two hooks; the progress events are ignored.
 */
package com.lf.mm.control.tool;

import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * Reads a server answer {"status":"ok","message":..,"data":..}: onSuccess gets the whole object
 * when status is "ok", onErr gets the server's message (-4) otherwise; -1 is no answer, -2 one
 * that is not JSON. Both run on the download thread.
 */
public class ApiResponseInserter implements DownloadListener {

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
		// Any flag other than -3, or a missing stream, counts as no answer.
		if (flag != -3 || is == null) {
			onErr(-1, "网络连接失败");
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(com.lf.controler.tools.StringUtil.from(is));
		} catch (Exception e) {
			onErr(-2, "数据解析失败");
			return;
		}
		// status must be exactly "ok". Anything else, including a missing status, goes to onErr
		// with the server message, which is empty when absent.
		if ("ok".equals(json.optString("status"))) {
			onSuccess(json);
		} else {
			onErr(-4, json.optString("message"));
		}
	}

	public void onSuccess(JSONObject t) {
	}

	public void onErr(int status, String err) {
	}
}
