/*
 * Base input box that registers itself as its own focus listener and attaches the text watcher a
 * subclass supplies; onDestory detaches both again.
 */
package com.lf.mm.activity.login.editText;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * 带输入检测的输入框基类：子类在textInputListener里过滤输入，在onFocusChange里检测合法性
 */
public abstract class BaseEditText extends EditText implements View.OnFocusChangeListener{

	/**
	 * Kept so that onDestory removes the same watcher instance that was added.
	 */
	private TextWatcher mTextWatcher;

	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView runs inside this constructor, so a subclass's textInputListener is called
		// before that subclass's own fields are initialised.
		initView();
	}

	protected void initView() {
		setOnFocusChangeListener(this);
		mTextWatcher = textInputListener();
		addTextChangedListener(mTextWatcher);
	}

	/**
	 * 输入过滤
	 */
	protected abstract TextWatcher textInputListener();

	/**
	 * 释放监听
	 */
	public void onDestory() {
		removeTextChangedListener(mTextWatcher);
		// After this, focus changes no longer reach onFocusChange.
		setOnFocusChangeListener(null);
	}
}
