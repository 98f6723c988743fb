/*
 * Inflates its own layout and fills the two common rows through the base setRows. It then adds the
 * name row, and the fee row and note when present. mConfirmData must be this class's ConfirmData
 * and must be set before show, because getView casts it.
 */
package com.lf.mm.activity.content.exchange;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mobi.tool.R;

/**
 * The order confirmation of an Alipay cash-out: amount and account as in OrderConfirmDialog, plus
 * the account holder's name and, when there is one, the fee with its note.
 */
public class AlipayOrderConfirmDialog extends OrderConfirmDialog {

	public AlipayOrderConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected View getView() {
		View root = View.inflate(getContext(), R.layout(getContext(), "ssmm_dialog_alipay_order_confirm"), null);
		// setRows also wires OK and cancel, so the base onClick works with this layout.
		setRows(root);
		ConfirmData data = (ConfirmData) mConfirmData;
		((TextView) root.findViewById(R.id(getContext(), "order_confirm_three_value"))).setText(data.mThreeMsgValue);
		// Without a fee its row and the note stay hidden.
		if (data.mFourMsgValue != null) {
			((TextView) root.findViewById(R.id(getContext(), "order_confirm_four_value"))).setText(data.mFourMsgValue);
			root.findViewById(R.id(getContext(), "order_confirm_four_layout")).setVisibility(View.VISIBLE);
		}
		// The note is shown independently of the fee; each needs only its own value to be
		// non-null.
		if (data.mTxtExplain != null) {
			TextView explain = (TextView) root.findViewById(R.id(getContext(), "order_confirm_explain"));
			explain.setText(data.mTxtExplain);
			explain.setVisibility(View.VISIBLE);
		}
		return root;
	}

	/**
	 * Rows of the Alipay dialog: name (three) and fee (four) besides the two common rows.
	 */
	public static class ConfirmData extends OrderConfirmDialog.ConfirmData {
		/**
		 * Package-private, read directly by getView; the base fields hold the two common rows.
		 */
		String mThreeMsgValue;
		String mFourMsgValue;
		String mTxtExplain;

		public void setThreeMsgValue(String value) {
			mThreeMsgValue = value;
		}

		public void setFourMsgValue(String value) {
			mFourMsgValue = value;
		}

		public void setTxt_explain(String explain) {
			mTxtExplain = explain;
		}
	}
}
