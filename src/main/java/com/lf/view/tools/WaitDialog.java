/*
 * Wraps one title-less Dialog built in the constructor from a layout and a message. onShow and
 * onCancle show and hide that same dialog, so it can be shown again after cancelling.
 */
package com.lf.view.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mobi.tool.R;

/**
 * A progress dialog with a message (layout base_layout_wait_dialog).
 */
public class WaitDialog {

	private Dialog mDialog;

	public WaitDialog(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must hold a TextView with id wait_dialog_message, or the cast or setText
		// below fails.
		View view = View.inflate(context, R.layout(context, "base_layout_wait_dialog"), null);
		((TextView) view.findViewById(R.id(context, "wait_dialog_message"))).setText(message);
		mDialog.setContentView(view);
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	public void onShow() {
		mDialog.show();
	}

	/**
	 * Safe when the dialog is not showing.
	 */
	public void onCancle() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public boolean getShowStatus() {
		return mDialog.isShowing();
	}
}
