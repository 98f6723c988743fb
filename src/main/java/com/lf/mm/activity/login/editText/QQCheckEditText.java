/*
 * QQ-number field checked only on demand. isCheckLegall accepts 4 to 12 digits, and on failure it
 * shows a toast and turns the text ssmm_color_text_12. Every edit resets the color to color_text_5
 * through customAfterTextChanged. Focus changes do nothing, and edits are not filtered.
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

public class QQCheckEditText extends BaseEditText{

	private CustomToastShow mToast;
	private int mLastIndex = 1;
	
	public QQCheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	protected void initView() {
		mToast = new CustomToastShow();
		super.initView();
		setHint(getContext().getString(R.string(getContext(),"login_default_qq")));
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
	public void customAfterTextChanged(Editable s){
		// This runs after every change, so an error color set by isCheckLegall lasts only until
		// the next edit.
		setTextColor(getContext().getResources().getColor(R.color(getContext(),"color_text_5")));
	}
	
	
	/**
	 * QQ号语法限制
	 * @return ture or false
	 */
	public boolean isGrammarLegall(){
		return checkQQNum();
	}
	
	/**
	 * qq号长度
	 * @return ture or false
	 */
	public boolean isLengthLegall(){
    	
    	// Any non-empty text passes; it only decides which toast is shown.
    	return getEditableText()!= null && getEditableText().toString().length()> 0;
	}
	
	/**
	 * 
	 * 总括检测
	 * @return ture or false
	 */
	public boolean isCheckLegall(){
		// On success the normal color is set again, so the text color agrees with the return
		// value.
		if(isGrammarLegall()){
			setTextColor(getContext().getResources().getColor(R.color(getContext(),"color_text_5")));
		}else {
			// Non-empty invalid text gets the QQ toast, and empty text gets the login_payid_empty
			// toast.
			if(isLengthLegall()){
				CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_input_qq_unlegall")), Toast.LENGTH_LONG);
			} else {
				CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_payid_empty")), Toast.LENGTH_LONG);
			}
			setTextColor(getContext().getResources().getColor(R.color(getContext(),"ssmm_color_text_12")));
			
			return false;
		} 
		return true;
		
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
	 * qq号判断方法
	 * @return ture or false
	 */
	private boolean checkQQNum() {
		// Digits only, 4 to 12 of them: "123" fails, "12345" passes, "12a45" fails.
		String check = "^\\d{4,12}$";
    	Pattern regex = Pattern.compile(check);
    	Matcher matcher = regex.matcher(getEditableText().toString());
    	
		return matcher.find();
	}
	
}
