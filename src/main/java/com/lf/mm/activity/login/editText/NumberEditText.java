/*
 * Keeps an invitation-code field to ASCII letters and digits, 12 characters at most.
 * beforeTextChanged records a caret position from the current text and mLastWord. afterTextChanged
 * then either stores valid text in mLastWord, or shows a toast and puts mLastWord back at that
 * caret, or clears the field when no valid text was stored yet.
 */
package com.lf.mm.activity.login.editText;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.lf.view.tools.CustomToastShow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberEditText extends BaseEditText{

	/**
	 * Last accepted text. It is null until the first valid input and is left unchanged when the
	 * field is emptied.
	 */
	private String mLastWord = null;
	private int mLastIndex = 1;
	private CustomToastShow mToast = new CustomToastShow();
	public NumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void initView() {
		super.initView();
		setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}
	@Override
	protected TextWatcher textInputListener() {
		return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(null != s){
					if(mLastWord == null){
						mLastIndex = 0;
					} else {
						// If mLastWord equals the current text, the difference is 0 and this is
						// just the caret. For example, with "ab12" and caret 4, typing "#" is
						// rejected and "ab12" comes back with caret 4.
						mLastIndex = getSelectionStart() - (s.length() - mLastWord.length());
					}
				}
				
				if(mLastIndex <= 0 ){
					mLastIndex = 0;
				}
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				customAfterTextChanged(s);		
			}
		};
	}
	
	/**
	 * 校验邀请码的长度和字符，不合法时恢复上一次合法的输入
	 */
	private void customAfterTextChanged(Editable s) {
		if (s != null && s.length() != 0) {
			// Length is tested before characters, so a 13-character paste gets the length toast
			// even if it also holds symbols.
			if(s.length() > 12){
				CustomToastShow.showToast(getContext(), "邀请码不能超过12位", Toast.LENGTH_LONG);
				if(mLastWord != null){
					setText(mLastWord);
					setSelection(mLastIndex);
				} else {
					setText(null);
				}
			}else {
				
				Pattern p= Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9]*$");
				Matcher matcher =p.matcher(s);
				if (!matcher.find()) 
				{
					CustomToastShow.showToast(getContext(), "邀请码只能输入英文和数字", Toast.LENGTH_LONG);
					if(mLastWord != null){
						setText(mLastWord);
						setSelection(mLastIndex);
					} else {
						setText(null);
					}
				} else 
				{				
					mLastWord = s.toString();
				} 
			}
		}
	}
}
