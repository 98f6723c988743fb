/*
 * Account input for Alipay exchange that keeps PayIdCheckEditText's filtering and checks unchanged
 * and adds only a constructor.
 */
package com.lf.mm.activity.login.editText;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 支付宝兑换的账号输入框（手机号或邮箱），检测同PayIdCheckEditText
 */
public class ExchangePayIdCheckEditText extends PayIdCheckEditText{

	public ExchangePayIdCheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
