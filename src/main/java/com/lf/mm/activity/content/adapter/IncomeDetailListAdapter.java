/*
 * Fills a reused ssmm_item_income_detail row for each IncomeDetail with its icon URL, type name,
 * description, time or pending label, and the value with a plus sign.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.mm.control.money.bean.IncomeDetail;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 一天的收益记录: 图标、类型名、说明、时间(待提交的显示"待提交")和收益数
 */
public class IncomeDetailListAdapter extends ArrayAdapter<IncomeDetail> {

	public IncomeDetailListAdapter(Context context, List<IncomeDetail> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout(getContext(), "ssmm_item_income_detail"), parent, false);
		}
		IncomeDetail detail = getItem(position);
		((MyImageView) convertView.findViewById(R.id(getContext(), "income_image_icon")))
				.setImagePath(detail.getIconUrl());
		((TextView) convertView.findViewById(R.id(getContext(), "income_text_type"))).setText(detail.getTypeName());
		((TextView) convertView.findViewById(R.id(getContext(), "income_text_desc"))).setText(detail.getDesc());
		((TextView) convertView.findViewById(R.id(getContext(), "income_text_time"))).setText(
				Boolean.TRUE.equals(detail.getIsIncomeNeedSubmit()) ? "待提交" : detail.getAccurateTime());
		((TextView) convertView.findViewById(R.id(getContext(), "income_text_value"))).setText("+"
				+ new DecimalFormat("0.00").format(detail.getValue()));
		return convertView;
	}
}
