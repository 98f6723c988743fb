/*
 * Keeps one list per class id like its parent, but with a null key no class-id parameter is sent
 * or echoed.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

/**
 * A FenYeMapLoader with a single list: requests carry no class id.
 */
public abstract class FenYeLoader<T> extends FenYeMapLoader<T> {

	public FenYeLoader(Context context) {
		super(context);
	}

	@Override
	protected String getClassIdKey() {
		return null;
	}
}
