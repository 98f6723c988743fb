/*
 * Hides the soft input of the activity's window through InputMethodManager.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of an activity.
 */
public class KeyBoardCenter {

	/**
	 * The focused view may be null; the window's token is used then.
	 */
	public static void closeKeyboard(Activity activity, View focused) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every view of the window shares its token, so the decor view works when no focused view
		// is given.
		View view = focused != null ? focused : activity.getWindow().getDecorView();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
