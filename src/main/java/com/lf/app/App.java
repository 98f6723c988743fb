/*
 * Holds the application context once onCreate(Application) has stored it, and uses it to resolve
 * resources by name for code that has no Context of its own. onCreate must run before id, layout,
 * string, drawable or color, since each of them reads mContext. getCurProcessName does not use the
 * stored field; it works only from the context it is given.
 */
package com.lf.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mobi.tool.R;

/**
 * Process-wide access to the application context and to resources by name.
 * id/layout return resource ids; string, drawable and color return the values.
 */
public class App {

	/**
	 * Stays null until onCreate runs; the name-based lookups below all pass it to R.
	 */
	public static Context mContext;

	public static void onCreate(Application application) {
		mContext = application.getApplicationContext();
	}

	/**
	 * The name of the process this code runs in, from the running processes; the package name
	 * when the system lists none.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The list of running processes can be null, so it is checked before the loop walks it.
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		// Falls back to the process name from the manifest. That name is the package name unless
		// the manifest sets android:process.
		return context.getApplicationInfo().processName;
	}

	public static int id(String name) {
		return R.id(mContext, name);
	}

	public static int layout(String name) {
		return R.layout(mContext, name);
	}

	public static String string(String name) {
		return mContext.getString(R.string(mContext, name));
	}

	public static Drawable drawable(String name) {
		return mContext.getResources().getDrawable(R.drawable(mContext, name));
	}

	public static int color(String name) {
		return mContext.getResources().getColor(R.color(mContext, name));
	}
}
