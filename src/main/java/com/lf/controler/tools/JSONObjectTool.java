/*
 * Wraps one JSONObject, given either as text, which is parsed at once and throws on bad JSON, or
 * as an existing object. The getters with a default never throw; only getString(key) passes the
 * library's exception on to the caller.
 */
package com.lf.controler.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject read with defaults: the getters with a default give it for a missing or null key.
 */
public class JSONObjectTool {

	private JSONObject mJson;

	public JSONObjectTool(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	public JSONObjectTool(JSONObject json) {
		mJson = json;
	}

	/** Throws when the key is missing. */
	public String getString(String key) throws JSONException {
		return mJson.getString(key);
	}

	public String getString(String key, String def) {
		// isNull is true both for a missing key and for a JSON null. Without this check, optString
		// would return the text "null" for a JSON null.
		return mJson.isNull(key) ? def : mJson.optString(key, def);
	}

	public int getInt(String key, int def) {
		// optInt also converts numeric strings and truncates doubles; any other value gives def.
		return mJson.optInt(key, def);
	}

	public JSONObject getJSONObject(String key, JSONObject def) {
		JSONObject value = mJson.optJSONObject(key);
		return value == null ? def : value;
	}

	public JSONArray getJSONArray(String key, JSONArray def) {
		JSONArray value = mJson.optJSONArray(key);
		return value == null ? def : value;
	}
}
