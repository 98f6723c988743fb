/*
 * Shows each element's name in a reused cell and colours the cell at mChoose as chosen. setChoose
 * triggers no redraw, so the caller must follow it with notifyDataSetChanged.
 */
package com.lf.mm.activity.content.View.exchange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.mm.control.exchange.bean.GoodsSelectorElementBean;
import com.mobi.tool.R;

import java.util.List;

/**
 * Cells of the price (format) grid. The chosen cell, the first one until setChoose, is drawn in
 * its own colours, since the grid's own selector is transparent.
 */
public class ChargeAdapter extends ArrayAdapter<GoodsSelectorElementBean> {

	/**
	 * Index into the list, not checked against its size. The default 0 marks the first cell.
	 */
	private int mChoose = 0;

	public ChargeAdapter(Context context, List<GoodsSelectorElementBean> objects) {
		super(context, 0, objects);
	}

	public int getChoose() {
		return mChoose;
	}

	public void setChoose(int choose) {
		mChoose = choose;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "ssmm_item_exchange_charge"), parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id(getContext(), "exchange_charge_text"));
		text.setText(getItem(position).getmName());
		// Both branches set the background and the colour, because a recycled cell may carry the
		// other state.
		if (position == mChoose) {
			text.setBackgroundResource(R.drawable(getContext(), "ssmm_exchange_charge_on"));
			text.setTextColor(getContext().getResources().getColor(R.color(getContext(), "exchange_charge_text_on")));
		} else {
			text.setBackgroundResource(R.drawable(getContext(), "ssmm_exchange_charge_off"));
			text.setTextColor(getContext().getResources().getColor(R.color(getContext(), "exchange_charge_text_off")));
		}
		return convertView;
	}
}
