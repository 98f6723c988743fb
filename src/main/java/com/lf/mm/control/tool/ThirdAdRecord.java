/*
 * Sets of names kept in private preferences files: each table is one file, and a name counts as
 * recorded once its key exists.
 */
package com.lf.mm.control.tool;

import android.content.Context;

/**
 * Names of third-party ad apps already installed through a task, kept for this install.
 */
public class ThirdAdRecord {

	public static void addRecord(Context context, String name) {
		add(context, "third_ad_record", name);
	}

	public static boolean isRecorded(Context context, String name) {
		return has(context, "third_ad_record", name);
	}

	static void add(Context context, String table, String name) {
		// The stored value is always true and only its presence is checked; nothing here removes a
		// name.
		context.getSharedPreferences(table, Context.MODE_PRIVATE).edit().putBoolean(name, true).commit();
	}

	static boolean has(Context context, String table, String name) {
		return context.getSharedPreferences(table, Context.MODE_PRIVATE).contains(name);
	}
}
