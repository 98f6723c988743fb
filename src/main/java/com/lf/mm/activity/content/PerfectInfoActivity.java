/*
 * Profile form. init finds the views, hides the invitation-code section when the intent extra
 * "fromMySlef" is true, and fills the form from the current user's name, sex, birthday and avatar
 * path. Clicks switch the sex choice or toggle the invitation-code section. On submit, the form's
 * name, sex and birthday are written into the user, which is passed with the avatar bitmap and
 * invitation code to UserManager.submitUserInfo. isAlive, cleared in onDestroy, stops the submit
 * callbacks from touching the screen after it closes.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.mm.activity.login.editText.NameCheckEditText;
import com.lf.mm.activity.login.editText.NumberEditText;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.imagecache.CircleImageView;
import com.lf.view.tools.wheel.view.TimePickerView;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 完善资料
 */

public class PerfectInfoActivity extends Activity implements View.OnClickListener {
	// 用户头像显示
	private CircleImageView mUserHead;
	private TextView mChoiceUserHeadText;

	// 选择性别图标
	private ImageView mCheckMan;
	private ImageView mCheckWoman;
	/**
	 * Toggle for the invitation-code section; its image is "on" while the section is hidden and
	 * "off" while it is shown.
	 */
	private ImageView mCheckCode;

	// 选择性别文本
	private TextView mCheckTextMan;
	private TextView mCheckTextWoman;
	private TextView mCheckTextCode;

	// 名字或邀请码输入框
	private NameCheckEditText mNameCheckEditText;
	/**
	 * Its text is sent on submit even when mCodeLayout is hidden.
	 */
	private NumberEditText mInvitCodeEditText;

	// 根据状态判断是否显示
	private RelativeLayout mCodeLayout;

	// 提交按钮
	private Button mSubmitBtn;

	// 保存用户头像
	private Bitmap mUserHeadBitmap;

	/**
	 * Set from the user's sex in initUserData and by the sex choices; submit maps true to 0 and
	 * false to 1, matching initUserData, where 0 selects man.
	 */
	private boolean isMan = false;
	/**
	 * Cleared in onDestroy; the submit callbacks check it before sending the broadcast, showing a
	 * toast or finishing.
	 */
	private boolean isAlive = true;
	private Context mContext;
	private CustomToastShow mToast;

	private WaitDialog mWaitDialog;

	private TimePickerView mTimePickView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_perfect_info"));
		// Set before init, because initUserData and the drawable lookups read mContext.
		mContext = this;
		init();
		initClickListener();
	}

	private void init() {
		mToast = new CustomToastShow();
		mUserHead = (CircleImageView) findViewById(App.id("image_user_head"));
		mChoiceUserHeadText = (TextView) findViewById(App.id("image_user_text"));
		mCheckMan = (ImageView) findViewById(App.id("image_check_man"));
		mCheckWoman = (ImageView) findViewById(App.id("image_check_woman"));
		mCheckCode = (ImageView) findViewById(App.id("image_check_code"));
		mCheckTextMan = (TextView) findViewById(App.id("text_check_man"));
		mCheckTextWoman = (TextView) findViewById(App.id("text_check_woman"));
		mCheckTextCode = (TextView) findViewById(App.id("text_check_code"));
		mNameCheckEditText = (NameCheckEditText) findViewById(App.id("edittext_username_code"));
		mInvitCodeEditText = (NumberEditText) findViewById(App.id("edittext_invitation_code"));
		mCodeLayout = (RelativeLayout) findViewById(App.id("layout_invitation_code"));
		mSubmitBtn = (Button) findViewById(App.id("layout_btn_sure"));
		mTimePickView = (TimePickerView) findViewById(App.id("time_pick_view"));
		// When opened with fromMySlef true, both the code section and its title are hidden, and
		// the toggle can show the section again.
		if (getIntent().getBooleanExtra("fromMySlef", false)) {
			findViewById(App.id("perfect_info_layout_code_title")).setVisibility(View.GONE);
			mCodeLayout.setVisibility(View.GONE);
		}
		mInvitCodeEditText.setHint("填写邀请人的邀请码");
		mWaitDialog = new WaitDialog(this, "正在提交", true, true);
		initUserData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 加载当前用户信息
	 */
	private void initUserData() {
		ScreenUser user = UserManager.getInstance(mContext).getUser();
		if (user.getName() != null && !user.getName().equals("")) {
			mNameCheckEditText.setText(user.getName());
		}
		// Sex 0 selects man; any other value selects woman.
		if (user.getSex() == 0) {
			mCheckMan.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_on")));
			mCheckWoman.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_off")));
			isMan = true;
		} else {
			mCheckWoman.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_on")));
			mCheckMan.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_off")));
			isMan = false;
		}

		// "1990-05-20 00:00:00" is cut at the first space to "1990-05-20"; null or empty falls
		// back to "1996-1-1". The dash-separated parts become year, month and day, so "1990-05-20"
		// gives 1990, 5, 20. Fewer than three parts or a non-numeric part throws.
		String birthday = user.getBirthday();
		int index = birthday == null ? -1 : birthday.indexOf(" ");
		if (-1 != index) {
			birthday = birthday.substring(0, index);
		}
		if (birthday == null || birthday.equals("")) {
			birthday = "1996-1-1";
		}
		String[] strings = birthday.split("-");
		mTimePickView.updateTime(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2]));
		mUserHead.setImagePath(user.getUserHeadUrl());
	}

	private void initClickListener() {
		mUserHead.setOnClickListener(this);
		mChoiceUserHeadText.setOnClickListener(this);
		mCheckMan.setOnClickListener(this);
		mCheckWoman.setOnClickListener(this);
		mCheckCode.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An avatar click returns early, so none of the branches below run.
		if (v == mUserHead) {
			return;
		}
		if (v == mCheckMan || v == mCheckTextMan) {
			mCheckMan.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_on")));
			mCheckWoman.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_off")));
			isMan = true;
		} else if (v == mCheckWoman || v == mCheckTextWoman) {
			mCheckWoman.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_on")));
			mCheckMan.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_off")));
			isMan = false;
		} else if (v == mCheckCode || v == mCheckTextCode) {
			// Each click flips the section between visible and gone and sets the tick image to the
			// opposite state.
			if (mCodeLayout.getVisibility() == View.VISIBLE) {
				mCodeLayout.setVisibility(View.GONE);
				mCheckCode.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_on")));
			} else {
				mCodeLayout.setVisibility(View.VISIBLE);
				mCheckCode.setImageDrawable(getResources().getDrawable(R.drawable(mContext, "ssmm_image_choose_off")));
			}
		}
		// A separate if rather than else-if; a submit click matches none of the branches above, so
		// only this block acts.
		if (v == mSubmitBtn) {
			mWaitDialog.onShow();
			// The form values are written into the user object returned by getUser before it is
			// submitted.
			ScreenUser user = UserManager.getInstance(mContext).getUser();
			user.setName(mNameCheckEditText.getEditableText().toString());
			user.setSex(isMan ? 0 : 1);
			user.setBirthday(mTimePickView.getTime());
			// The invitation text is read whether or not its section is visible, so a hidden
			// section still sends whatever was typed.
			UserManager.getInstance(mContext).submitUserInfo(user, mUserHeadBitmap, mInvitCodeEditText.getText().toString(), new DataResponse<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					if (isAlive) {
						// On success it broadcasts "com.lf.linghua.user.data.refresh", hides the
						// dialog and closes the screen. On error it shows a toast and stays open,
						// so the user can submit again.
						mContext.sendBroadcast(new Intent("com.lf.linghua.user.data.refresh"));
						mWaitDialog.onCancle();
						finish();
					}
				}

				@Override
				public void onErr(int errId, String errMsg) {
					if (isAlive) {
						CustomToastShow.showToast(mContext, "提交失败", Toast.LENGTH_SHORT);
						mWaitDialog.onCancle();
					}
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, so a callback arriving later sees the flag already
		// false.
		isAlive = false;
		super.onDestroy();
	}
}
