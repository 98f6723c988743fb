/*
 * Lets the user submit an inviter's code. onClick sends the trimmed code through
 * UserManager.addInvitationCode while a wait dialog shows, but only if the code is not empty. On
 * success it broadcasts a user-data refresh, asks GeneralManager to reload income and closes the
 * screen. On error it shows the returned message and stays open for another try. isAlive is
 * cleared in onDestroy, and both callbacks check it, so a reply that arrives after the screen is
 * gone does nothing.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lf.mm.activity.login.editText.NumberEditText;
import com.lf.mm.control.GeneralManager;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;

/**
 * 填写邀请人的邀请码
 */
public class BindInvitationCodeActivity extends Activity implements View.OnClickListener {

	private NumberEditText mCodeEditText;
	private View mSureBtn;
	private View mBackView;
	private WaitDialog mWaitDialog;
	/**
	 * Cleared in onDestroy. Both callbacks test it first, so a late reply touches no views and no
	 * dialog.
	 */
	private boolean isAlive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_bind_invitation_code"));
		mCodeEditText = (NumberEditText) findViewById(R.id(this, "bind_invitation_edittext_code"));
		mCodeEditText.setHint("填写邀请人的邀请码");
		mSureBtn = findViewById(R.id(this, "bind_invitation_btn_sure"));
		mSureBtn.setOnClickListener(this);
		mBackView = findViewById(R.id(this, "bind_invitation_back"));
		mBackView.setOnClickListener(this);
		mWaitDialog = new WaitDialog(this, "正在提交", true, false);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackView) {
			finish();
		} else if (v == mSureBtn) {
			// Trimmed, so a code of only spaces counts as empty and is refused before any request.
			String code = mCodeEditText.getText().toString().trim();
			if (code.length() == 0) {
				CustomToastShow.showToast(this, "请输入邀请码", Toast.LENGTH_SHORT);
				return;
			}
			// Only the two callbacks cancel this dialog, so each path through them has to call
			// onCancle.
			mWaitDialog.onShow();
			UserManager.getInstance(this).addInvitationCode(code, new DataResponse<Boolean>() {
				@Override
				public void onSuccess(Boolean t) {
					// The success path also finishes the activity, so it must not run on a
					// destroyed one.
					if (!isAlive) {
						return;
					}
					mWaitDialog.onCancle();
					CustomToastShow.showToast(BindInvitationCodeActivity.this, "邀请码填写成功", Toast.LENGTH_SHORT);
					sendBroadcast(new Intent("com.lf.linghua.user.data.refresh"));
					// 填写邀请码有奖励，重新取收入
					GeneralManager.getInstance(BindInvitationCodeActivity.this).requestIncome();
					finish();
				}

				@Override
				public void onErr(int status, String err) {
					if (!isAlive) {
						return;
					}
					// The screen stays open with the code still entered, so the user can correct
					// it and press again.
					mWaitDialog.onCancle();
					CustomToastShow.showToast(BindInvitationCodeActivity.this, err, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		isAlive = false;
		mCodeEditText.onDestory();
		super.onDestroy();
	}
}
