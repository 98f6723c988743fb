/*
 * Static device queries. getImei falls back step by step from the telephony id to the Android id
 * and then to a random id kept in private preferences, so it returns a non-empty string. getOSVer
 * reports the platform API level.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device identity and OS level.
 */
public class DeviceData {

	/**
	 * The IMEI; where the system gives none (no phone, no permission) the Android id, and failing
	 * that an id made once and kept for this install.
	 */
	public static String getImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (RuntimeException e) {
			// SecurityException from Android 10 on
		}
		// An empty result is treated the same as null at every step.
		if (id == null || id.isEmpty()) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (id == null || id.isEmpty()) {
			// The fallback id is stored in the "device_data" preferences, so it survives restarts
			// but not clearing the app's data or reinstalling it.
			SharedPreferences sp = context.getSharedPreferences("device_data", Context.MODE_PRIVATE);
			id = sp.getString("device_id", null);
			if (id == null) {
				// The 32 hex digits of a UUID, without dashes, are cut to 15 characters, the
				// length of an IMEI.
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
				// commit writes synchronously, so a call made right after this one reads the same
				// id.
				sp.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	public static int getOSVer() {
		return Build.VERSION.SDK_INT;
	}
}
