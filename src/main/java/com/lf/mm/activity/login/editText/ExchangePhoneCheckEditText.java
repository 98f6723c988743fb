/*
 * Phone input for credit exchange that inherits all filtering and checking from PhoneCheckEditText
 * unchanged.
 */
package com.lf.mm.activity.login.editText;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 话费兑换的手机号输入框，检测同登录的手机号
 */
public class ExchangePhoneCheckEditText extends PhoneCheckEditText{

	public ExchangePhoneCheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
