/*
 * Reads an entry's fields from one JSON object; optString turns missing keys into empty strings,
 * so no getter returns null.
 */
package com.lf.entry;

import org.json.JSONObject;

/**
 * One server-configured entry (link, banner, push): its id, texts, image and the address it opens
 * (a web page, or an intent URI such as "intent:#Intent;component=...;end").
 */
public class Entry {

	private String mId;
	private String mText;
	private String mSubText;
	private String mImageUrl;
	private String mUri;

	public Entry(JSONObject json) {
		mId = json.optString("id");
		mText = json.optString("text");
		mSubText = json.optString("sub_text");
		mImageUrl = json.optString("image_url");
		// The uri decides in EntryManager.getIntent whether a web page or an intent is opened.
		mUri = json.optString("uri");
	}

	public String getId() {
		return mId;
	}

	public String getText() {
		return mText;
	}

	public String getSubText() {
		return mSubText;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getUri() {
		return mUri;
	}
}
