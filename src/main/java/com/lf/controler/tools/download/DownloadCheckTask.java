/*
 * A DownloadTask that collects named parameters and turns them into a query string. A caller sets
 * mUrl, adds parameters, and must call checkParams before handing the task to DownloadCenter,
 * because only checkParams writes the parameters into mUrl.
 */
package com.lf.controler.tools.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A GET task built from named parameters: checkParams() checks that every must-parameter was
 * given and appends all parameters, URL-encoded, to mUrl.
 */
public class DownloadCheckTask extends DownloadTask {

	private List<String> mMustParams = new ArrayList<String>();
	/**
	 * Parameters are appended in insertion order. Adding the same name again replaces its value
	 * but keeps its first position.
	 */
	private Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void addMustParams(String name) {
		mMustParams.add(name);
	}

	/** A null value is sent empty. */
	public void addParams(String name, String value) {
		mParams.put(name, value);
	}

	/**
	 * False, with mUrl left as it is, when a must-parameter was never added. Otherwise mUrl becomes
	 * mUrl?k=v&... (or mUrl&k=v... when it has a query already).
	 */
	public boolean checkParams() {
		for (String name : mMustParams) {
			// The test is containsKey, so a must-parameter added with a null value passes and is
			// sent empty.
			if (!mParams.containsKey(name)) {
				return false;
			}
		}
		StringBuilder url = new StringBuilder(mUrl);
		char sep = mUrl.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				// URLEncoder uses form encoding, so a space becomes '+'.
				url.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// mUrl is rewritten in place, so each further call appends the parameters again.
		mUrl = url.toString();
		return true;
	}
}
