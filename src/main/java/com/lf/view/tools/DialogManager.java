/*
 * Process-wide registry of open dialogs, keyed by activity identity and tag. onShow closes any
 * dialog under the same key, builds a title-less dialog around the given view, fills and wires the
 * listed views, then records and shows it. onCancel removes the dialog and dismisses it.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a view as a dialog, one per activity and tag. The texts map gives view id -> text; those
 * views report their clicks to the listener with the tag.
 */
public class DialogManager {

	private static DialogManager mInstance;
	private HashMap<String, Dialog> mDialogs = new HashMap<String, Dialog>();

	public static DialogManager getDialogManager() {
		if (mInstance == null) {
			mInstance = new DialogManager();
		}
		return mInstance;
	}

	public void onShow(Activity activity, View content, HashMap<Integer, String> texts, final String tag,
			final DialogClickListener listener) {
		onCancel(activity, tag);
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		if (texts != null) {
			for (Map.Entry<Integer, String> entry : texts.entrySet()) {
				View view = content.findViewById(entry.getKey());
				if (view instanceof TextView) {
					((TextView) view).setText(entry.getValue());
				}
				// A view that is not a TextView gets no text but still reports clicks; a null
				// texts map or a null listener leaves every view without a click listener.
				if (view != null && listener != null) {
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.onDialogItemClick(v, tag);
						}
					});
				}
			}
		}
		mDialogs.put(key(activity, tag), dialog);
		dialog.show();
	}

	/**
	 * Does nothing when no dialog with this tag is shown for the activity.
	 */
	public void onCancel(Activity activity, String tag) {
		Dialog dialog = mDialogs.remove(key(activity, tag));
		// A dialog the user closed with back stays in the map until this call; the isShowing check
		// lets it be dropped without a second dismiss.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private String key(Activity activity, String tag) {
		// An activity whose identity hash is 42 and the tag exit give the key 42/exit; the same
		// tag in two activities keeps two separate dialogs.
		return System.identityHashCode(activity) + "/" + tag;
	}
}
