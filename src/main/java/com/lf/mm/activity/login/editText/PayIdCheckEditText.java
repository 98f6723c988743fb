/*
 * Field for a payment account that accepts either a mobile number or an email address. Edits are
 * not filtered, since customAfterTextChanged does nothing. Validity is checked only when focus
 * leaves: isCheckLegall shows a toast on failure, and onFocusChange colors the text
 * ssmm_color_text_12, or color_text_5 otherwise.
 */
package com.lf.mm.activity.login.editText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.lf.view.tools.CustomToastShow;
import com.mobi.tool.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册-支付宝账号过滤
 *
 */
public class PayIdCheckEditText extends BaseEditText{

	private CustomToastShow mToast;
	private int mLastIndex = 1;
	
	public PayIdCheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	protected void initView() {
		mToast = new CustomToastShow();
		super.initView();
		setHint(getContext().getString(R.string(getContext(),"login_default_payid")));
	}
	
	/**
	 * 检测账号输入的合法性
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// isCheckLegall runs only on focus loss, so gaining focus never raises a toast.
		if(!hasFocus && !isCheckLegall()){
			setTextColor(getContext().getResources().getColor(R.color(getContext(),"ssmm_color_text_12")));
		} else {
			setTextColor(getContext().getResources().getColor(R.color(getContext(),"color_text_5")));
		}
	}
	
	public void customAfterTextChanged(Editable s){
		
		
	}
	
	/**
	 * 语法判断方法
	 * @return ture or false
	 */
	
	public boolean isGrammarLegall(){
		// Either format is enough; the phone form is tested first.
		return checkPhoneNum() || checkEmailNum();
	}
	
	/**
	 * 长度判断方法
	 * @return ture or false
	 */
	public boolean isLengthLegall(){
    	
    	// Any non-empty text passes. It only chooses between the invalid toast and the empty
    	// toast.
    	return getEditableText()!= null && getEditableText().toString().length() > 0;
	}
	
	/**
	 *总括判断方法
	 * @return ture or false
	 */
	public boolean isCheckLegall(){
		if(!isGrammarLegall()){
			if(isLengthLegall()){
				CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_input_payid_unlegall")), Toast.LENGTH_LONG);
			} else {
				CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_payid_empty")), Toast.LENGTH_LONG);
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
			
			/**
			 * 支付宝保留所有的字符，所以直接返回最小值
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(null != s){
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

	/**
	 * 手机号判断方法
	 * @return ture or false
	 */
	private boolean checkPhoneNum() {
		// Eleven digits beginning with 1: "13812345678" matches, while "23812345678" and a
		// 10-digit number do not.
		String check = "^[1][0-9][0-9]{9}$";
    	Pattern regex = Pattern.compile(check);
    	Matcher matcher = regex.matcher(getEditableText().toString());
    	
		return matcher.find();
	}
	
	/**
	 * 邮箱判断
	 * @return ture or false
	 */
    private boolean checkEmailNum() {
    	// Before the @: runs of letters and digits joined by single _, |, . or -, two characters at least.
    	String check = "^(?![a-z0-9A-Z]@)[a-z0-9A-Z]+([_|.-][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    	Pattern regex = Pattern.compile(check);
    	Matcher matcher = regex.matcher(getEditableText().toString());
		
    	return matcher.find();
	}
}
