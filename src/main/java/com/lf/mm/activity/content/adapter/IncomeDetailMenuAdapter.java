/*
 * Shows each day's getTime text in a reused ssmm_item_income_detail_menu cell. Only the text is
 * set here; the adapter applies no selection state itself.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.mm.control.money.bean.IncomeDayDetail;
import com.mobi.tool.R;

import java.util.List;

/**
 * 收益明细日期条的各项: 显示日期(MM/dd), 选中时的颜色由明细页设置
 */
public class IncomeDetailMenuAdapter extends ArrayAdapter<IncomeDayDetail> {

	public IncomeDetailMenuAdapter(Context context, List<IncomeDayDetail> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout(getContext(), "ssmm_item_income_detail_menu"), parent, false);
		}
		((TextView) convertView.findViewById(R.id(getContext(), "item_text"))).setText(getItem(position).getTime());
		return convertView;
	}
}
