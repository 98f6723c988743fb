/* Stand-in for the Umeng share SDK's WeChat callback screen: there is no WeChat answer to handle. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调页, 直接结束
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
