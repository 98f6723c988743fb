/*
 * Builds a vertical layout that stacks a title bar with a back button, a thin progress bar and a
 * WebView that fills the remaining height. init creates all three once. The chrome client drives
 * the progress bar, and the view client copies each finished page's title into the bar. The back
 * button steps back through WebView history first and calls the listener from
 * setOnBackClickListener only when no history is left. Downloads of .apk files go to a
 * DownLoadTask that shows a progress dialog the user can cancel.
 */
package com.talrevex.tuia.sdk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BrowserLayout extends LinearLayout {
	private Context mContext = null;
	private WebView mWebView = null;
	private TextView mTextView = null;
	private String mLoadUrl;
	private View mBrowserControllerView = null;
	private ImageButton mGoBackBtn = null;
	private OnClickListener mClickListener;
	/**
	 * Progress bar height, used as raw pixels.
	 */
	private int mBarHeight = 5;
	private ProgressBar mProgressBar = null;

	public BrowserLayout(Context context) {
		super(context);
		init(context);
	}

	public BrowserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Called by the back button only when the WebView has no page to go back to.
	 */
	public void setOnBackClickListener(OnClickListener l) {
		mClickListener = l;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void init(Context context) {

		mContext = context;

		setOrientation(LinearLayout.VERTICAL);

		// controller
		mBrowserControllerView = LayoutInflater.from(context).inflate(
				R.layout.browser_controller, null);

		// The inflated controller layout must contain the back button and title ids, or the calls
		// below fail.
		mGoBackBtn = (ImageButton) mBrowserControllerView
				.findViewById(R.id.browser_controller_back);

		mTextView = (TextView) mBrowserControllerView
				.findViewById(R.id.browser_controller_title);

		mGoBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (canGoBack()) {
					goBack();
				} else {
					if (mClickListener != null) {
						mClickListener.onClick(v);
					}
				}
			}
		});

		// Controller is the first child, so it sits above the progress bar and the page.
		addView(mBrowserControllerView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// progressBar
		mProgressBar = (ProgressBar) LayoutInflater.from(context).inflate(
				R.layout.progress_horizontal, null);
		// Range 0 to 100 matches the progress values the chrome client reports.
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);

		// COMPLEX_UNIT_PX returns the value unchanged, so the bar is 5 pixels on every screen
		// density.
		int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				mBarHeight, getResources().getDisplayMetrics());

		addView(mProgressBar, LayoutParams.MATCH_PARENT, barHeight);

		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Pages are always fetched fresh rather than from cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setBuiltInZoomControls(false);
		// Wide viewport with overview mode makes pages lay out at their own width and then fit the
		// screen, with zoom turned off.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(false);
		// 启用插件
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);

		mWebView.setDownloadListener(new MyDownload());

		// Zero height with weight 1 makes the WebView take all height left after the bar and
		// progress bar.
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1f);
		addView(mWebView, params);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Hidden at 100 and shown again with the new value on the next load that reports
				// less.
				if (newProgress == 100) {
					mProgressBar.setVisibility(GONE);
				} else {
					mProgressBar.setVisibility(VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Remembers the final URL after redirects and shows the page's own title in the
				// bar.
				mLoadUrl = url;
				mTextView.setText(mWebView.getTitle());

			}
		});
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public boolean canGoBack() {
		if (mWebView != null) {
			return mWebView.canGoBack();
		}
		return false;
	}

	public boolean canGoForward() {
		if (mWebView != null) {
			return mWebView.canGoForward();
		}
		return false;
	}

	public void goBack() {
		if (mWebView != null) {
			mWebView.goBack();
		}
	}

	public void goForward() {
		if (mWebView != null) {
			mWebView.goForward();
		}
	}

	/**
	 * Returns the field whether or not it is null.
	 */
	public WebView getWebView() {

		if (mWebView != null) {
			return mWebView;
		}

		return null;
	}

	/**
	 * 隐藏操作栏
	 */
	public void hideBrowserController() {
		mBrowserControllerView.setVisibility(View.GONE);
	}

	/**
	 * 显示操作栏
	 */
	public void showBrowserController() {
		mBrowserControllerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Text set here is replaced by the page title at the next page finish.
	 */
	public void setmTextView(String title) {
		mTextView.setText(title);
	}

	class MyDownload implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			// Only URLs ending in .apk are downloaded; every other download request is dropped.
			if (url.endsWith(".apk")) {// 只处理最基本的安装包下载
				// The dialog is built on the context given to the layout, so that context must be
				// able to show windows.
				final ProgressDialog progressDialog = new ProgressDialog(mContext);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle("正在下载");
				progressDialog.setMessage("完成进度...");
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(true);
				
				final DownLoadTask downloadTask = new DownLoadTask(mContext,
						progressDialog);
				// The task starts before the cancel listener is attached; cancelling the dialog
				// calls cancel(true), which may interrupt the running task.
				downloadTask.execute(url);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});
			}
		}

	}
}
