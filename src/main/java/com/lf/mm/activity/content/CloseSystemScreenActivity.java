/*
 * Shows a small centred dialog-style window with a message and one button that closes it. The
 * message and the button label come from the launching Intent's "message" and "message_btn"
 * extras, and an absent or empty label falls back to a default text. After the layout is set, the
 * window is sized to 80% of the screen width and a fixed height in dp. The height is taller when
 * the "miui" extra is true, and the background is not dimmed.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.mobi.tool.R;

/**
 *  关闭系统锁屏界面
 */
public class CloseSystemScreenActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout(getApplicationContext(), "ssmm_activity_close_system_screen"));
		Intent intent = getIntent();
		String content = intent.getStringExtra("message");
		String btnText = intent.getStringExtra("message_btn");
		if(btnText == null || btnText.equals("")){
			btnText = "我懂了";
		}
		boolean isMiui = intent.getBooleanExtra("miui", false);
		
		
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        if(isMiui){
        	p.height = Dp2Px(200);
        }else{
        	p.height = Dp2Px(150);
        }
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        p.alpha = 1.0f;      //设置本身透明度
        p.dimAmount = 0.0f;      //设置黑暗度
        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.CENTER);     //设置居中
		
		
		
		
		
		TextView txt = (TextView) findViewById(R.id(getApplicationContext(), "close_system_screen_text_message"));
		txt.setText(content);
		
		
		TextView rightBtn = (TextView) findViewById(R.id(getApplicationContext(), "close_system_text_btn"));
		rightBtn.setText(btnText);
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CloseSystemScreenActivity.this.finish();
			}
		});
	}
	
	/**
	 * Converts dp to pixels by the display density, rounding to the nearest pixel; for example,
	 * 150dp at density 1.5 gives 225 + 0.5 = 225.5, which the cast truncates to 225.
	 */
	public int Dp2Px(float dp) {  
		final float scale = getResources().getDisplayMetrics().density;  
		return (int) (dp * scale + 0.5f);  
	}
}
