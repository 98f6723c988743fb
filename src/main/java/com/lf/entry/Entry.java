package com.lf.entry;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * One server-configured entry (link, banner, push): its id, texts, image and what it opens, the
 * "intent" object {action, uri, package, extras}.
 */
public class Entry {

	private String mId;
	private String mText;
	private String mSubText;
	private String mImageUrl;
	private JSONObject mIntent;

	public Entry(JSONObject json) {
		mId = json.optString("id");
		mText = json.optString("text");
		mSubText = json.optString("sub_text");
		mImageUrl = json.optString("image_url");
		mIntent = json.optJSONObject("intent");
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

	/**
	 * The intent of the entry's "intent" object; it has no action when the entry names none.
	 */
	public Intent getIntent() {
		Intent intent = new Intent();
		if (mIntent != null) {
			if (!mIntent.optString("action").isEmpty()) {
				intent.setAction(mIntent.optString("action"));
			}
			if (!mIntent.optString("uri").isEmpty()) {
				intent.setData(Uri.parse(mIntent.optString("uri")));
			}
			if (!mIntent.optString("package").isEmpty()) {
				intent.setPackage(mIntent.optString("package"));
			}
			JSONObject extras = mIntent.optJSONObject("extras");
			if (extras != null) {
				Iterator<String> keys = extras.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					intent.putExtra(key, extras.optString(key));
				}
			}
		}
		return intent;
	}
}
