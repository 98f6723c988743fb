package com.mobi.tool;

import android.content.Context;

import com.lf.app.App;

/**
 * Looks the app's resources up by name; every method returns a resource id (0 when missing).
 * A null context falls back to the application context.
 */
public final class R {

	private R() {
	}

	public static int id(Context context, String name) {
		return get(context, name, "id");
	}

	public static int layout(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int string(Context context, String name) {
		return get(context, name, "string");
	}

	public static int drawable(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int color(Context context, String name) {
		return get(context, name, "color");
	}

	public static int style(Context context, String name) {
		return get(context, name, "style");
	}

	public static int anim(Context context, String name) {
		return get(context, name, "anim");
	}

	public static int get(Context context, String name, String type) {
		if (context == null) {
			context = App.mContext;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
