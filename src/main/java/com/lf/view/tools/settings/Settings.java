/*
 * Process-wide singleton over a private preferences file named settings. A read falls back to a
 * bool resource found by the key's name, and each write is committed and then broadcast so rows
 * can refresh.
 */
package com.lf.view.tools.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in preferences. A value never set takes the bool resource of the same
 * name (false without one). A change is broadcast as action_settings_refresh with the key in
 * key_settings_refresh.
 */
public class Settings {

	public static final String ACTION_SETTINGS_REFRESH = "action_settings_refresh";
	public static final String KEY_SETTINGS_REFRESH = "key_settings_refresh";

	private static Settings mInstance;
	private Context mContext;
	private SharedPreferences mPreferences;

	private Settings(Context context) {
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static Settings getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Settings(context);
		}
		return mInstance;
	}

	public boolean getBooleanSettingValue(String key) {
		// getIdentifier returns 0 when no bool of that name exists, which makes the default false;
		// e.g. a key with a bool resource of true reads true until it is first written.
		int id = mContext.getResources().getIdentifier(key, "bool", mContext.getPackageName());
		boolean def = id != 0 && mContext.getResources().getBoolean(id);
		return mPreferences.getBoolean(key, def);
	}

	public void setSettingValue(String key, boolean value) {
		// commit writes synchronously, so a receiver of the broadcast below already reads the new
		// value.
		mPreferences.edit().putBoolean(key, value).commit();
		Intent intent = new Intent(ACTION_SETTINGS_REFRESH);
		intent.putExtra(KEY_SETTINGS_REFRESH, key);
		mContext.sendBroadcast(intent);
	}
}
