/*
 * Password field that filters each edit to ASCII letters and digits, 20 characters at most, and
 * checks the text when focus leaves. The TextWatcher records a caret position before a change, and
 * customAfterTextChanged either keeps the text in mLastPassword or restores it at that caret.
 * exchangePassword switches between masked and visible input, and getVisibleStatus reports which
 * one is set. On focus loss, isCheckLegall picks one of three toasts, and onFocusChange colors the
 * text by its result.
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

public class PasswordCheckEditText extends BaseEditText{

	private CustomToastShow mToast;
	private String mLastPassword = null;
	private int mLastIndex = 1;//保存被修改的index

	public PasswordCheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A hintText attribute with no namespace, when the layout gives one, is set as the hint.
		String customHintText = attrs.getAttributeValue(null, "hintText");
		if(customHintText != null){
			this.setHint(customHintText);
		}
	}
	

	protected void initView() {
		mToast = new CustomToastShow();
		super.initView();
		setHint(getContext().getString(R.string(getContext(), "login_default_register_password")));
		exchangePassword(false);
	}
	

	public void exchangePassword(boolean flag) {
		if(flag){
			// The caret is read before the input type changes and set again after, so toggling
			// visibility keeps it in place.
			int lastIndex = getSelectionStart();
			setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			setSelection(lastIndex);
		} else {
			int lastIndex = getSelectionStart();
			setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			setSelection(lastIndex);
		}
	}
	
	/**
	 * 
	 * 密码可见状态
	 * @return true or false
	 */
	public boolean getVisibleStatus(){
		// Only exchangePassword(true) sets this exact value. The masked type also carries
		// TYPE_CLASS_TEXT, so it compares unequal.
		return getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	}
	
	/**
	 * 检测密码输入的合法性
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Because of the short-circuit, isCheckLegall and its toast run only when focus is lost;
		// gaining focus always gives color_text_5.
		if(!hasFocus && !isCheckLegall()){
			setTextColor(getContext().getResources().getColor(R.color(getContext(),"color_text_6")));
		} else {
			setTextColor(getContext().getResources().getColor(R.color(getContext(),"color_text_5")));
		}
	}
	
	/**
	 * 判断格式，当格式正确，保存该数值的string,当格式错误之后，复原数值
	 */
	private void customAfterTextChanged(Editable s) {
	
		if (s != null && s.length() != 0) {
			
			if(s.length() > 20){
				CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_password_length_unlegall")), Toast.LENGTH_LONG);
				if(mLastPassword != null){
					setText(mLastPassword);
					setSelection(mLastIndex);
				} else {
					setText(null);
				}
				
			}else {
			
			Pattern p= Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9]*$");
			
			Matcher matcher =p.matcher(s);
			
			if (!matcher.find()) {
				CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_password_unlegall")), Toast.LENGTH_LONG);
				if(mLastPassword != null){
					setText(mLastPassword);
					setSelection(mLastIndex);
				} else {
					setText(null);
				}
				
			} else {
				
				mLastPassword = s.toString();
			} 
		}
	}
	}
	
	
	/**
	 * 密码语法限制
	 * @return true or false
	 */
	private boolean isGrammarLegall(){
		// One or more letters or digits, then 5 to 19 more, so at least six in all: "abc12" fails
		// and "abc123" passes. The 20-character cap in customAfterTextChanged bounds the top.
		Pattern p = Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9]{5,19}$");
    	
    	Matcher matcher = p.matcher(getEditableText().toString());
    	
    	return matcher.find();
	}
	
	/**
	 * 密码长度判断
	 * @see 如果在这里进行密码长度的判定，则需要考虑密码输入的最大值 <= 设定值，否则会出现密码长度判断的错误
	 * @return true or false
	 */
	private boolean isLengthLegall(){
		// With find, this is true for any text ending in a run of six or more characters: "abcdef"
		// is true, "abc" is false.
		Pattern p = Pattern.compile(".{6,20}$");
    	
    	Matcher matcher = p.matcher(getEditableText().toString());
    	
    	return matcher.find();
	}
	
	public boolean isCheckLegall(){
		// Text that fails the grammar but is long enough gets the character toast, shorter
		// non-empty text gets the length toast, and empty text gets the empty toast.
		if(!isGrammarLegall()){
			if(isLengthLegall()){
				CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_password_unlegall")), Toast.LENGTH_LONG);
			} else {
				if(getEditableText().toString() != null && getEditableText().toString().length() != 0){
					CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_password_length_unlegall")), Toast.LENGTH_LONG);
				} else {
					CustomToastShow.showToast(getContext(),getResources().getString(R.string(getContext(),"login_password_empty")), Toast.LENGTH_LONG);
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
					if(mLastPassword == null){
						mLastIndex = 0;
					} else {
						// When mLastPassword equals the current text, the result is the caret
						// itself; negative results are clamped to 0 below.
						mLastIndex = getSelectionStart() - (s.length() - mLastPassword.length());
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

}
