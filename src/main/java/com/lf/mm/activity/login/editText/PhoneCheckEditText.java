/*
 * Mobile-number field limited to digits and 11 characters while typing, and checked for a full
 * number when focus leaves. Before each change, the watcher stores the caret minus one in
 * mLastIndex. afterTextChanged then saves valid text in mLastTelePhone or restores it at that
 * caret. On focus loss, isCheckLegall shows a toast if the number is not well formed, and
 * onFocusChange colors the text.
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
import com.mobi.tool.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneCheckEditText extends BaseEditText{

	private CustomToastShow mToast;
	/**
	 * Last text that passed the digit check. It stays null until then, so an over-long first entry
	 * gets the toast but is left in place rather than cleared.
	 */
	private String mLastTelePhone = null;
	private final int PHONE_LENGTH = 11;
	private int mLastIndex = 1;
	
	public PhoneCheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	protected void initView() {
		mToast = new CustomToastShow();
		super.initView();
		setHint(getContext().getString(R.string(getContext(),"login_default_username")));
		// The phone input type sets the keyboard; digits are still enforced by the pattern in
		// customAfterTextChanged.
		setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	/**
	 * 检测账号输入的合法性
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// isCheckLegall and its toast run only on focus loss.
		if(!hasFocus && !isCheckLegall()){
			setTextColor(getContext().getResources().getColor(R.color(getContext(),"ssmm_color_text_12")));
		} else {
			setTextColor(getContext().getResources().getColor(R.color(getContext(),"color_text_5")));
		}
	}
	
	protected void customAfterTextChanged(Editable s){
		if (s != null && s.length() != 0) {
			if(s.length() > PHONE_LENGTH){
				CustomToastShow.showToast(getContext(),getContext().getString(R.string(getContext(),"login_input_length_err")), Toast.LENGTH_SHORT);
				if(mLastTelePhone != null){
					// setText runs beforeTextChanged again, which moves mLastIndex past the
					// restored text, so the caret is taken before it.
					int lastIndex = mLastIndex;
					setText(mLastTelePhone);
					setSelection(lastIndex);
				}
			}else {
				
				// Digits only, 1 to 11 of them: "138a" fails and "138" passes.
				Pattern p = Pattern.compile("^\\d{1,"+PHONE_LENGTH+"}+$");
    	    	Matcher matcher = p.matcher(s);
    	    	
    			if(!matcher.find()) 
    			{
    				if(s.length() != 0){
    					CustomToastShow.showToast(getContext(),getContext().getString(R.string(getContext(),"login_input_number_err")), Toast.LENGTH_SHORT);
        				if(mLastTelePhone != null){
        					int lastIndex = mLastIndex;
        					setText(mLastTelePhone);
        					setSelection(lastIndex);
        				} else {
        					setText(null);
        				}
    				}
    			} else 
    			{
    				mLastTelePhone = getText().toString();
    			}
			}
		}
	}
	
	
	/**
	 * 手机号语法限制
	 * @return ture or false
	 */
	public boolean isGrammarLegall(){
		// Eleven characters: 1, then one character from the bracketed set, then nine digits.
		// "13812345678" passes and "12812345678" does not.
		Pattern p = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$");
    	
    	Matcher matcher = p.matcher(getEditableText().toString());
    	
    	return matcher.find();
	}
	
	/**
	 * 手机号长度
	 * @return ture or false
	 */
	public boolean isLengthLegall(){
    	
    	// Exactly 11 characters. A number of the right length with a bad prefix therefore gets the
    	// login_input_unlegall toast instead of the length one.
    	return getEditableText()!= null && getEditableText().toString().length() == PHONE_LENGTH;
	}
	
	/**
	 * 
	 * 总括检测
	 * @return ture or false
	 */
	public boolean isCheckLegall(){
		if(!isGrammarLegall()){
			if(isLengthLegall()){
				CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_input_unlegall")), Toast.LENGTH_LONG);
			} else {
				if(getEditableText().toString() != null && getEditableText().toString().length() != 0){
					CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_input_length_err")), Toast.LENGTH_LONG);
				} else {
					CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_username_empty")), Toast.LENGTH_LONG);
				}
			}
			
			return false;
		} else {
			return true;
		}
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
					// Caret minus one, clamped to 0. With the caret at 7 before typing, a rejected
					// edit brings it back to 6.
					mLastIndex = getSelectionStart()- 1;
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

}
