/*
 * Opens one web page with JavaScript enabled and keeps navigation inside the WebView. The title
 * bar shows the title extra; when that extra is null or empty, each title the page reports
 * replaces it. The bar's back button closes the activity at once, while the Back key first steps
 * back through the page history.
 */
package com.lf.view.tools.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mobi.tool.R;

/**
 * Shows the page of the "showUri" extra in a WebView under a title bar. The title is the "title"
 * extra, or the page's own title when that is empty. Back goes back in the page history first.
 */
public class WebActivity extends Activity {

	protected WebView mWebView;
	private TextView mTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "base_activity_web"));
		mTitleText = (TextView) findViewById(R.id(this, "web_title"));
		final String title = getIntent().getStringExtra("title");
		mTitleText.setText(title);
		findViewById(R.id(this, "web_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id(this, "web_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links load in this WebView rather than leaving for another
		// app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (title == null || title.isEmpty()) {
					mTitleText.setText(pageTitle);
				}
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("showUri"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy, so the WebView is released along with the activity.
		mWebView.destroy();
		super.onDestroy();
	}
}
