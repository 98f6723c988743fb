/*
 * Name input on top of BaseEditText whose focus handler and text watcher do nothing, so any text
 * is accepted as typed.
 */
package com.lf.mm.activity.login.editText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用户名输入框，不限制输入
 */
public class NameCheckEditText extends BaseEditText{

	public NameCheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Losing or gaining focus triggers no check here.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	protected TextWatcher textInputListener() {
		// A watcher with empty callbacks is still returned, because BaseEditText adds and later
		// removes whatever this method returns.
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
	}
}
