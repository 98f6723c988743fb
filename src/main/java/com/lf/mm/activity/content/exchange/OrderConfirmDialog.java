/*
 * A white dialog without a title, whose content is built anew on each show. show calls getView,
 * which subclasses override to inflate another layout, and setRows fills the shared rows and
 * connects both buttons to onClick. Subclasses override onClickOK or onClickCancel and call super
 * to dismiss. setConfirmData must come before show, because setRows reads mConfirmData.
 */
package com.lf.mm.activity.content.exchange;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobi.tool.R;

/**
 * Asks the user to confirm an order, showing two name/value rows (what and where to). Subclasses
 * act in onClickOK and onClickCancel; both dismiss the dialog here.
 */
public class OrderConfirmDialog extends Dialog implements View.OnClickListener {

	protected ConfirmData mConfirmData;
	private View mOkButton;

	public OrderConfirmDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Window features have to be requested before any content is set, and content is first set
		// in show, so this must stay in the constructor.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setConfirmData(ConfirmData data) {
		mConfirmData = data;
	}

	/**
	 * Inflates the rows on every show(); the dialog is 9/10 of the screen wide.
	 */
	@Override
	public void show() {
		// Multiplying before dividing keeps precision in integer math. A width of 1085 gives 976,
		// where dividing first would give 972.
		int width = getContext().getResources().getDisplayMetrics().widthPixels * 9 / 10;
		setContentView(getView(), new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		super.show();
	}

	protected View getView() {
		View root = View.inflate(getContext(), R.layout(getContext(), "ssmm_dialog_order_confirm"), null);
		setRows(root);
		return root;
	}

	/**
	 * Fills the two rows and the buttons that both confirm layouts share.
	 */
	protected void setRows(View root) {
		((TextView) root.findViewById(R.id(getContext(), "order_confirm_one_name"))).setText(mConfirmData.mOneMsgName);
		((TextView) root.findViewById(R.id(getContext(), "order_confirm_one_value"))).setText(mConfirmData.mOneMsgValue);
		((TextView) root.findViewById(R.id(getContext(), "order_confirm_two_name"))).setText(mConfirmData.mTwoMsgName);
		((TextView) root.findViewById(R.id(getContext(), "order_confirm_two_value"))).setText(mConfirmData.mTwoMsgValue);
		// Reassigned on every show, because show inflates fresh views. onClick compares against
		// the current button.
		mOkButton = root.findViewById(R.id(getContext(), "order_confirm_ok"));
		mOkButton.setOnClickListener(this);
		root.findViewById(R.id(getContext(), "order_confirm_cancel")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mOkButton) {
			onClickOK(v);
		} else {
			onClickCancel(v);
		}
	}

	public void onClickCancel(View v) {
		dismiss();
	}

	public void onClickOK(View v) {
		dismiss();
	}

	/**
	 * The texts of the dialog's rows.
	 */
	public static class ConfirmData {
		/**
		 * Package-private, read by setRows. A null value shows as empty text.
		 */
		String mOneMsgName;
		String mOneMsgValue;
		String mTwoMsgName;
		String mTwoMsgValue;

		public void setOneMsgName(String name) {
			mOneMsgName = name;
		}

		public void setOneMsgValue(String value) {
			mOneMsgValue = value;
		}

		public void setTwoMsgName(String name) {
			mTwoMsgName = name;
		}

		public void setTwoMsgValue(String value) {
			mTwoMsgValue = value;
		}
	}
}
