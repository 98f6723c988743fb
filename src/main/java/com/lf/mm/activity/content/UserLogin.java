/*
 * Logs a user in by phone number: onCreate binds views and logs an open event, and onClick
 * dispatches on the tapped view. A login tap passes a 3-second guard, input and network checks,
 * then calls LoginManager with a callback; on success the user data is stored, two broadcasts go
 * out and MainActivity comes up with the activities above it cleared. Forgot-password and
 * quick-register taps lead to other screens.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.NetWorkManager;
import com.lf.mm.activity.login.editText.PasswordCheckEditText;
import com.lf.mm.activity.login.editText.PhoneCheckEditText;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.MobclickOnce;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.login.LoginManager;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.KeyBoardCenter;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/***
 * 用户登陆界面，手机号+密码登陆
 * **/
public class UserLogin extends Activity implements View.OnClickListener{

	private ImageView mDeleteUserName;
	private ImageView mPasswordVisibleSwitcher;
	private PasswordCheckEditText mPasswordLoginEditText;
	private PhoneCheckEditText mPhoneLoginEditText;
	private Button mLoginBtn;
	private TextView mForgetPassword;
	private TextView mRegisterUser;
	private WaitDialog mWaitDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_login"));
		// This no-argument overload is the class's own, not Activity's; it must run after
		// setContentView so the ids resolve.
		findViewById();
		
		// The login, forgot and register listeners are set inside findViewById(); these two are
		// set here.
		mDeleteUserName.setOnClickListener(this);
		mPasswordVisibleSwitcher.setOnClickListener(this);
		MobclickOnce.onceEvent(this,getString(R.string(this, "new_user_use_process")),"open_login");
	}
	
	private void findViewById() {
		mDeleteUserName = (ImageView)findViewById(R.id(this, "login_image_key_usename_delect"));
		mPasswordVisibleSwitcher = (ImageView)findViewById(R.id(this, "login_image_key_switcher"));
		
		mPasswordLoginEditText = (PasswordCheckEditText)findViewById(R.id(this, "login_edittext_password"));
		mPhoneLoginEditText = (PhoneCheckEditText)findViewById(R.id(this, "login_edittext_phone"));

		mLoginBtn = (Button)findViewById(R.id(this, "login_btn_sure"));
		mLoginBtn.setOnClickListener(this);
		
		mForgetPassword = (TextView)findViewById(R.id(this, "login_text_forget_password"));
		mForgetPassword.setOnClickListener(this);
		mRegisterUser = (TextView)findViewById(R.id(this, "login_text_register_account"));
		mRegisterUser.setOnClickListener(this);
		
		
    	String loginText = getString(R.string(this, "login_progress_wait_login"));
    	// One wait dialog is built here and reused by every login attempt.
    	mWaitDialog = new WaitDialog(this, loginText, false,false);
	}
	
	/**
	 * Starts at -1 so the first tap always passes the 3000 ms guard.
	 */
	private long loginBtnlastClickTime = -1l;
	@Override
	public void onClick(View v) {
		if(v == mPasswordVisibleSwitcher){//==========点击密码显示、隐藏==========
			// The eye icon and the field's mode flip together, based on the field's current
			// visibility status.
			if(mPasswordLoginEditText.getVisibleStatus()){
				mPasswordVisibleSwitcher.setImageResource(R.drawable(this, "ssmm_image_eye_off"));
				mPasswordLoginEditText.exchangePassword(false);
			}else{
				mPasswordVisibleSwitcher.setImageResource(R.drawable(this, "ssmm_image_eye_on"));
				mPasswordLoginEditText.exchangePassword(true);
			}
		}else if(v == mDeleteUserName){//==========清除用户名==========
			mPhoneLoginEditText.setText("");
		}else if(v == mLoginBtn){//==========登陆==========
			// Only accepted taps update the timestamp: after a login tap at t, a tap at t+2000 is
			// dropped and one at t+3000 goes through.
			if(System.currentTimeMillis() - loginBtnlastClickTime < 3000){//点击过快不进行操作
				return ;
			}
			loginBtnlastClickTime = System.currentTimeMillis();
			
			// The event is logged for each accepted tap before any check; then phone, password and
			// network are checked in that order, and the first failure shows its toast and stops.
			MobclickOnce.onceEvent(this,getString(R.string(this, "new_user_use_process")),"login_click_login");
			
			//检查手机号是否输入
			if(mPhoneLoginEditText.getText() == null || mPhoneLoginEditText.getText().toString().equals("")){
		        CustomToastShow.showToast(this, getString(R.string(this, "login_username_empty")), Toast.LENGTH_SHORT);
		        return;
			}
			//检查密码是否输入
			if(mPasswordLoginEditText.getText() == null || mPasswordLoginEditText.getText().toString().equals("")){
		    	CustomToastShow.showToast(this, getString(R.string(this, "login_password_empty")), Toast.LENGTH_SHORT);
		    	return;
			}
			//检查网络连接
			if(!NetWorkManager.getInstance(this).isConnect()){
				CustomToastShow.showToast(this, getString(R.string(this, "web_disconnect")), Toast.LENGTH_SHORT);
				return ;
			}
			//关闭键盘并显示等待框
        	KeyBoardCenter.closeKeyboard(UserLogin.this, getCurrentFocus());
        	// The keyboard is closed and the dialog shown only after every check has passed, so a
        	// failed check leaves the dialog hidden.
        	mWaitDialog.onShow();
        	LoginManager.getInstance(this).loginByPhone(mPhoneLoginEditText.getText().toString(), new DataResponse<JSONObject>() {
        		@Override
        		public void onSuccess(JSONObject t) {
        			// Both outcomes cancel the dialog first, so it does not stay up after a reply.
        			mWaitDialog.onCancle();
        			UserManager.getInstance(UserLogin.this).updateUser(t);
        			sendBroadcast(new Intent("user_login_over"));
        			sendBroadcast(new Intent("com.lf.linghua.user.data.refresh"));
        			Intent intent = new Intent(UserLogin.this, MainActivity.class);
        			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and
        			// finishes the activities above it; finish() then closes this screen too.
        			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(intent);
        			finish();
        		}

        		@Override
        		public void onErr(int status, String err) {
        			mWaitDialog.onCancle();
        			CustomToastShow.showToast(UserLogin.this, err, Toast.LENGTH_SHORT);
        		}
        	});
		}else if(v == mForgetPassword){//==========寻找密码==========
			
			Intent intent = new Intent(this, BindPhoneActivity.class);
			intent.putExtra("bind_phone_statue", true);
			intent.putExtra("bind_phone_to_home", true);
			startActivity(intent);
		}else if(v == mRegisterUser){//==========快捷注册==========
			// Quick register makes no login call: it broadcasts user_register_over, logs the event
			// and returns to MainActivity the same way as a successful login.
			Intent sendAction = new Intent();
			sendAction.setAction("user_register_over");
			sendBroadcast(sendAction);
			
			MobclickOnce.onceEvent(this,getString(R.string(this, "new_user_use_process")),"login_click_newhand");
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause are paired across the lifecycle so the analytics
		// library can time this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both custom edit texts get their own teardown call when the activity is destroyed.
		mPasswordLoginEditText.onDestory();
		mPhoneLoginEditText.onDestory();
	}
}
