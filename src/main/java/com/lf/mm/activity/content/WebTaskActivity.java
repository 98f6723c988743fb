/*
 * WebActivity reads the page address from showUri, so onCreate fills that extra in before super
 * runs. While the activity is resumed, mTick runs every second. Each run first broadcasts the page
 * source if the URL has changed since the last send, then broadcasts an activity tick. Pausing
 * stops the ticks, and destruction sends the finished action. Every broadcast carries the package
 * name under "tag".
 */
package com.lf.mm.activity.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.ValueCallback;

import com.lf.view.tools.activity.WebActivity;

import org.json.JSONArray;

/**
 * 网页任务的浏览页: 浏览期间每秒广播一次(计时), 页面变化时广播页面源码, 离开时广播结束。
 * 地址取extra "showUri", 没有时取意图的data, 再没有取入口意图带来的extra "url"。
 */
public class WebTaskActivity extends WebActivity {
	private static final String BROADCAST_ACTIVITY = "COM.LF.MM.CONTROL.TASK.TOOL_WEBTASKACTIVITY_BROADCAST_ACTIVITY";
	private static final String BROADCAST_FINISHED = "COM.LF.MM.CONTROL.TASK.TOOL_WEBTASKACTIVITY_BROADCAST_FINISHED";
	private static final String BROADCAST_HTML_SOURCE = "COM.LF.MM.CONTROL.TASK.TOOL_BROADCAST_HTML_SOURCE";

	/**
	 * Created with the activity on the main thread, so ticks run on the same thread as the
	 * WebView.
	 */
	private Handler mHandler = new Handler();
	private String mLastUrl;

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			sendSource();
			sendTaskBroadcast(BROADCAST_ACTIVITY);
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Only filled when absent, so an explicit showUri wins over the intent data, and the data
		// wins over "url".
		if (intent.getStringExtra("showUri") == null)
			intent.putExtra("showUri", intent.getData() != null ? intent.getDataString() : intent.getStringExtra("url"));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first tick comes a second after resuming, not at once.
		mHandler.postDelayed(mTick, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the tick while paused means time spent away from the page is not reported.
		mHandler.removeCallbacks(mTick);
	}

	@Override
	protected void onDestroy() {
		sendTaskBroadcast(BROADCAST_FINISHED);
		super.onDestroy();
	}

	private void sendTaskBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("tag", getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * 到达新页面时取页面源码广播出去, 用于验证任务条件
	 */
	private void sendSource() {
		// The same URL returns early, so the source goes out once per page reached. Ten seconds on
		// one page give one source broadcast and ten activity broadcasts.
		if (mWebView.getUrl() == null || mWebView.getUrl().equals(mLastUrl))
			return;
		mLastUrl = mWebView.getUrl();
		mWebView.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				try {
					Intent intent = new Intent(BROADCAST_HTML_SOURCE);
					intent.putExtra("tag", getPackageName());
					// evaluateJavascript delivers the result as a JSON value, here a quoted and
					// escaped string. Wrapping it in brackets and reading element 0 turns it back
					// into the raw HTML. Any parse error is only logged, and no source broadcast
					// is sent.
					intent.putExtra(BROADCAST_HTML_SOURCE, new JSONArray("[" + value + "]").getString(0));
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
