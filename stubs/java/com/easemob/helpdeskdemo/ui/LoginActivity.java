/* Stand-in for the Easemob helpdesk screen: it shows its title and that the chat is not available. */
package com.easemob.helpdeskdemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 客服页
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		title.setTextSize(20);
		layout.addView(title);
		TextView message = new TextView(this);
		message.setText("客服暂不可用");
		layout.addView(message);
		setContentView(layout);
	}
}
