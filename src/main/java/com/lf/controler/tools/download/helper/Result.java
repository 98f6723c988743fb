/*
 * Plain holder passed from onParse to the loaders; its fields are read and set directly, and mBean
 * may be left null on failure.
 */
package com.lf.controler.tools.download.helper;

/**
 * Outcome of a loader's parse: success, a message when it failed, and the parsed bean.
 */
public class Result<T> {

	public boolean mIsSuccess;
	public String mMessage;
	public T mBean;
}
