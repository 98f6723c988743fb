/*
 * Shows the screen after a successful exchange, whose sure button opens sharing of an invite link
 * built from the user's friend code.
 */
package com.lf.mm.activity.content.exchange;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lf.mm.control.share.ShareBean;
import com.lf.mm.control.share.ShareManager;
import com.lf.mm.control.task.tool.IncomeAllocationManager;
import com.lf.mm.control.user.UserManager;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 兑换成功页面
 * */
public class ExchangeSuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_exchange_success"));
		init();
	}

	private void init() {
		findViewById(R.id(this, "login_btn_sure")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = IncomeAllocationManager.getInstance(ExchangeSuccessActivity.this).getShareUrl();
				// Uses the share URL from IncomeAllocationManager, or the app's string resource
				// when that URL is null or empty.
				if (null == url || url.equals("")) {
					url = getResources().getString(R.string(ExchangeSuccessActivity.this, "ssmm_share_url")); 
				}
				// When the URL contains num=, the user's friend code is appended to its end, so a
				// link ending in num= gets the code as that value.
				if (url.contains("num=")) {
					url = url	+ UserManager.getInstance(ExchangeSuccessActivity.this).getUser().getFriendCode();
				}

				ShareBean shareBean = new ShareBean();
				shareBean.setTitle("用零花，赢话费");
				shareBean.setUrl(url);
				// The share content repeats the same URL after the message text.
				shareBean.setContent("今天白赚了10元话费，都是这货的功劳，大家速来尝试！" + url);
				ShareManager.getInstance(ExchangeSuccessActivity.this).openShare(ExchangeSuccessActivity.this, shareBean, null);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Mob
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mob
		MobclickAgent.onPause(this);
	}
}
