/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 广告落地页
 */
public class AdActivity extends Activity {
	private BrowserLayout mBrowserLayout;

	public static void starActivity(Context context, String url) {
		Intent intent = new Intent(context, AdActivity.class);
		intent.putExtra("url", url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBrowserLayout = new BrowserLayout(this);
		setContentView(mBrowserLayout);
		mBrowserLayout.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBrowserLayout.loadUrl(getIntent().getStringExtra("url"));
	}
}
