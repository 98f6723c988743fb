/*
 * Binds a phone number to the current user with an SMS code. With the find extra, the same screen
 * is retitled for recovering the account that already owns the number. Asking for a code disables
 * its button and starts a countdown from CODE_WAIT, driven by mCountDown on a main-looper handler,
 * while the send request runs; a failed send zeroes mWaitSeconds so the next tick restores the
 * button. Confirming calls UserManager.register. When the returned user_id differs from the
 * current one, income and tasks are reloaded. isAlive makes callbacks that arrive after onDestroy
 * do nothing.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.mm.activity.login.editText.PhoneCheckEditText;
import com.lf.mm.activity.login.editText.VerificateCodeEditText;
import com.lf.mm.control.GeneralManager;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.data.consts.DataConsts;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号：手机号+短信验证码绑定到当前用户；手机号已有账号时找回那个账号
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener {

	/** 短信验证码的发送地址 */
	private static final String SEND_CODE_URL = LocalConsts.HOST + "/money/sendCode.json";
	/** 再次获取验证码前的等待秒数 */
	private static final int CODE_WAIT = 60;

	private PhoneCheckEditText mPhoneEditText;
	private VerificateCodeEditText mCodeEditText;
	private Button mCodeBtn;
	private Button mSureBtn;
	private View mBackView;
	private WaitDialog mWaitDialog;
	/**
	 * Bound to the main looper, so network callbacks can post UI work here and the countdown ticks
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Seconds left on the countdown. sendCode sets it to CODE_WAIT, each tick lowers it by one,
	 * and a failed send sets it to 0 to end the countdown early.
	 */
	private int mWaitSeconds;
	private boolean isAlive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_bind_phone"));
		// The flag changes only the title and the confirm text; the request sent is the same in
		// both modes.
		boolean find = getIntent().getBooleanExtra(DataConsts.BIND_PHONE_STATUE, false);
		((TextView) findViewById(R.id(this, "bind_phone_title"))).setText(
				R.string(this, find ? "bind_phone_title_find" : "bind_phone_title_bind"));
		if (getIntent().getBooleanExtra(DataConsts.SHOW_SIGN_HOT_TIP, false)) {
			findViewById(R.id(this, "bind_phone_text_tip")).setVisibility(View.VISIBLE);
		}
		mPhoneEditText = (PhoneCheckEditText) findViewById(R.id(this, "bind_phone_edittext_phone"));
		mCodeEditText = (VerificateCodeEditText) findViewById(R.id(this, "bind_phone_edittext_code"));
		mCodeBtn = (Button) findViewById(R.id(this, "bind_phone_btn_code"));
		mCodeBtn.setOnClickListener(this);
		mSureBtn = (Button) findViewById(R.id(this, "bind_phone_btn_sure"));
		mSureBtn.setText(R.string(this, find ? "bind_phone_sure_find" : "bind_phone_sure_bind"));
		mSureBtn.setOnClickListener(this);
		mBackView = findViewById(R.id(this, "bind_phone_back"));
		mBackView.setOnClickListener(this);
		mWaitDialog = new WaitDialog(this, "正在提交", true, false);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackView) {
			finish();
		} else if (v == mCodeBtn) {
			// No code is requested unless the phone field reports its input as valid; the field
			// itself decides what counts as valid.
			if (mPhoneEditText.isCheckLegall()) {
				sendCode(mPhoneEditText.getText().toString());
			}
		} else if (v == mSureBtn) {
			if (mPhoneEditText.isCheckLegall() && mCodeEditText.isCheckLegall()) {
				mWaitDialog.onShow();
				bind(mPhoneEditText.getText().toString(), mCodeEditText.getText().toString());
			}
		}
	}

	/**
	 * 请求发送验证码，按钮倒计时后才能再次获取
	 */
	private void sendCode(String phone) {
		// Disabled before the request, so repeated taps cannot send several codes. Only the
		// countdown's last tick enables it again.
		mCodeBtn.setEnabled(false);
		mWaitSeconds = CODE_WAIT;
		mHandler.post(mCountDown);
		DownloadTask task = new DownloadTask();
		task.mUrl = SEND_CODE_URL + "?phone=" + phone + "&appKey=" + LocalConsts.APP_KEY;
		task.mIsSimple = true;
		// The tag and the id carry the current time, so repeated sends get different ones.
		task.mTag = "sendCode" + System.currentTimeMillis();
		task.mId = task.mTag;
		DownloadCenter.getInstance(this).start(task, new ApiResponseInserter() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				// toast posts to the main thread and skips the toast once the activity is
				// destroyed, because this callback does not check isAlive itself.
				toast("验证码已发送");
			}

			@Override
			public void onErr(int status, final String err) {
				super.onErr(status, err);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Zeroing sends the pending countdown tick into its else branch, which
						// re-enables the button within a second so the user can try again.
						mWaitSeconds = 0;
						toast(err);
					}
				});
			}
		});
	}

	/** 倒计时，结束后恢复获取验证码按钮 */
	private Runnable mCountDown = new Runnable() {
		@Override
		public void run() {
			// With mWaitSeconds 2, this tick shows "2秒后重新获取" and leaves 1. The next tick shows 1
			// and leaves 0. The one after that restores the label and enables the button.
			if (mWaitSeconds > 0) {
				mCodeBtn.setText(mWaitSeconds + "秒后重新获取");
				mWaitSeconds--;
				mHandler.postDelayed(this, 1000);
			} else {
				mCodeBtn.setText(R.string(BindPhoneActivity.this, "bind_phone_get_code"));
				mCodeBtn.setEnabled(true);
			}
		}
	};

	/**
	 * 绑定手机号；返回的用户换了id时（找回了别的账号）重新加载收入和任务
	 */
	private void bind(String phone, String code) {
		UserManager.getInstance(this).register(phone, code, new DataResponse<JSONObject>() {
			@Override
			public void onSuccess(JSONObject t) {
				if (!isAlive) {
					return;
				}
				// Cancelled before the reply is read, so the dialog closes even if parsing fails.
				mWaitDialog.onCancle();
				boolean changed = false;
				try {
					// True when the reply's user_id is not the stored user's id, meaning the
					// number belonged to another account. A missing user_id throws JSONException
					// and leaves changed false, so nothing is reloaded.
					changed = !t.getString("user_id").equals(UserManager.getInstance(BindPhoneActivity.this).getUser().getUserId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The ids are compared before the reply is handed to updateUser, so the comparison
				// sees the user that was held before this bind.
				UserManager.getInstance(BindPhoneActivity.this).updateUser(t);
				sendBroadcast(new Intent("user_login_over"));
				sendBroadcast(new Intent("com.lf.linghua.user.data.refresh"));
				// Only a switched account needs its income and tasks fetched again; the two
				// broadcasts above go out in both cases.
				if (changed) {
					GeneralManager.getInstance(BindPhoneActivity.this).requestIncome();
					TaskControlManager.getInstance(BindPhoneActivity.this).refreshTask(null);
				}
				CustomToastShow.showToast(BindPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT);
				// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity in
				// the task instead of stacking a new one on top.
				if (getIntent().getBooleanExtra(DataConsts.BIND_PHONE_TO_HOME, false)) {
					Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			}

			@Override
			public void onErr(int status, String err) {
				if (!isAlive) {
					return;
				}
				mWaitDialog.onCancle();
				CustomToastShow.showToast(BindPhoneActivity.this, err, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Posts to the main thread and drops the text if the activity has been destroyed by then. This
	 * lets the send-code callbacks toast from any thread.
	 */
	private void toast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isAlive) {
					CustomToastShow.showToast(BindPhoneActivity.this, text, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		isAlive = false;
		// Stops the countdown, so no tick touches the button after the activity is destroyed.
		mHandler.removeCallbacks(mCountDown);
		mPhoneEditText.onDestory();
		mCodeEditText.onDestory();
		super.onDestroy();
	}
}
