/*
 * Verification-code field whose only check is that it is not empty: isCheckLegall returns false
 * and shows a short toast when there is no text. The text watcher and the focus handler do
 * nothing, so input is not filtered while typing.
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

public class VerificateCodeEditText extends BaseEditText{

	private CustomToastShow mToast;

	public VerificateCodeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	protected void initView() {
		mToast = new CustomToastShow();
		super.initView();
		setHint(getContext().getString(R.string(getContext(),"login_input_code")));
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}
	

	/**
	 * 检测当前的文本值有效性
	 * @return ture or false
	 */
	public boolean isCheckLegall() {
		boolean flag = false;
		// Any text of length one or more passes, whatever its characters; otherwise flag stays
		// false.
		if(getText() != null && getText().length() > 0){
			flag = true;
		} else {
			CustomToastShow.showToast(getContext(),getContext().getString(R.string(getContext(),"login_code_empty")), Toast.LENGTH_SHORT);
		}
		
		return flag;
	}

	@Override
	protected TextWatcher textInputListener() {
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
