/*
 * Base for loaders that parse one answer into a bean of type T. Subclasses supply the parsing,
 * what to do with a parsed value, and the action name that sendBroadCast uses. parse() returns
 * whatever onParse gave, failures included, and passes the extra objects through to onParseOver.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import java.util.Map;

/**
 * Holds one bean. parse() hands a good result to onParseOver right away, which applies it; the
 * held bean itself is never replaced, so what get() gave out stays current.
 */
public abstract class BeanLoader<T> {

	private T mBean;

	public BeanLoader(T bean) {
		mBean = bean;
	}

	public T get() {
		return mBean;
	}

	protected abstract Result<T> onParse(String jsonStr);

	protected abstract void onParseOver(T newT, Object... objects);

	public abstract String getAction();

	public Result<T> parse(String jsonStr, Object... objects) {
		// A null result from onParse is returned as is, and onParseOver is skipped.
		Result<T> result = onParse(jsonStr);
		if (result != null && result.mIsSuccess) {
			onParseOver(result.mBean, objects);
		}
		return result;
	}

	/** The loader keeps nothing beyond its bean, which stays for the next use. */
	public void release() {
	}

	/** Broadcasts the outcome on getAction(), with the given parameters as String extras. */
	protected void sendBroadCast(Context context, boolean success, String message,
			Map<String, String> params) {
		LoadUtils.sendBroadcast(context, getAction(), success, message, params);
	}
}
