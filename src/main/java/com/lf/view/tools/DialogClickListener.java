/*
 * Receives the clicks that DialogManager wires to the views named in its texts map.
 */
package com.lf.view.tools;

import android.view.View;

/**
 * Click on a view of a dialog shown by DialogManager; dialogId is the tag it was shown with.
 */
public interface DialogClickListener {

	void onDialogItemClick(View mView, String dialogId);
}
