/*
 * Robolectric tests against StubServer, which is started again before each test. Two tests send
 * simple tasks through DownloadCenter and read the answer in an ApiResponseInserter. One checks
 * how DataConsts and DownloadCheckTask build URLs, without the network.
 */
package com.lf.controler.tools.download;

import android.content.Context;
import android.os.Build;

import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.data.consts.DataConsts;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Requests through DownloadCenter and ApiResponseInserter, and how DownloadCheckTask builds its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

	private Context mContext;

	@Before
	public void setUp() {
		StubServer.start();
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void refusalReachesOnErrWithServerMessage() {
		// A one-slot array lets the anonymous callback hand its result out, and Idle.until waits
		// until the slot is set.
		final Object[] answer = new Object[1];
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.mUrl = "https://service.example/money/getUploadImageTask.json?task_id=1";
		DownloadCenter.getInstance(mContext).start(task, new ApiResponseInserter() {
			@Override
			public void onErr(int status, String err) {
				answer[0] = err;
			}
		});
		Idle.until(() -> answer[0] != null);
		// The task sends no user_id, and the test expects the refusal message to name it.
		assertTrue(String.valueOf(answer[0]), ((String) answer[0]).contains("user_id"));
	}

	@Test
	public void postSendsAmpersandFormWithTheQuery() {
		final Object[] answer = new Object[1];
		DownloadTask task = new DownloadTask();
		task.mIsSimple = true;
		task.isPost = true;
		task.mUrl = "https://service.example/money/getUploadImageTask.json?task_id=1";
		// The form body starts with an ampersand while task_id stays in the URL query; with size 0
		// the expected answer is an empty data array.
		task.queryString = "&user_id=h2nobody&size=0";
		DownloadCenter.getInstance(mContext).start(task, new ApiResponseInserter() {
			@Override
			public void onSuccess(JSONObject t) {
				answer[0] = t;
			}

			@Override
			public void onErr(int status, String err) {
				answer[0] = err;
			}
		});
		Idle.until(() -> answer[0] != null);
		// If onErr ran instead, the String in the slot makes this cast fail, so an error also
		// fails the test.
		assertEquals(0, ((JSONObject) answer[0]).optJSONArray("data").length());
	}

	@Test
	public void checkParamsAppendsEncodedParams() throws Exception {
		assertEquals("http://api.example/HtmlGetByPh.json?phoneBrand=" + URLEncoder.encode(Build.BRAND, "UTF-8")
				+ "&phoneModel=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&type=1", DataConsts.getPhoneMatchUrl());

		DownloadCheckTask task = new DownloadCheckTask();
		task.mUrl = "http://api.example/a.json";
		task.addMustParams("ad_id");
		task.addParams("name", "小 兵");
		// A must-have parameter that is missing makes checkParams false and leaves mUrl untouched.
		assertFalse(task.checkParams());
		assertEquals("http://api.example/a.json", task.mUrl);
		task.addParams("ad_id", "7");
		assertTrue(task.checkParams());
		// Parameters follow insertion order and are URL-encoded as UTF-8, with the space turned
		// into a plus.
		assertEquals("http://api.example/a.json?name=%E5%B0%8F+%E5%85%B5&ad_id=7", task.mUrl);
	}
}
