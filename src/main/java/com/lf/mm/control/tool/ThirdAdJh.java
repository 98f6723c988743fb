/*
 * Thin front over ThirdAdRecord's helpers that uses the third_ad_jh table, so its keys never mix
 * with ThirdAdRecord's own names.
 */
package com.lf.mm.control.tool;

import android.content.Context;

/**
 * Platform+package keys whose activation was already reported; a ThirdAdRecord of its own.
 */
public class ThirdAdJh {

	public static void addRecord(Context context, String key) {
		ThirdAdRecord.add(context, "third_ad_jh", key);
	}

	public static boolean isRecorded(Context context, String key) {
		return ThirdAdRecord.has(context, "third_ad_jh", key);
	}
}
