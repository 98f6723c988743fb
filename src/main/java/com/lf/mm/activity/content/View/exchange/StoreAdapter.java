/*
 * Fills a reused ssmm_item_exchange_store row for each GoodsBean: the icon path goes to
 * MyImageView, then the name, then the price followed by 元.
 */
package com.lf.mm.activity.content.View.exchange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.mm.control.exchange.bean.GoodsBean;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import java.util.ArrayList;

/**
 * Rows of the store's goods list: icon, name and price.
 */
public class StoreAdapter extends ArrayAdapter<GoodsBean> {

	public StoreAdapter(Context context, ArrayList<GoodsBean> goods) {
		super(context, 0, goods);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is offered for reuse. Every field is set again below,
		// so a recycled row keeps nothing of its earlier item.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "ssmm_item_exchange_store"), parent, false);
		}
		GoodsBean bean = getItem(position);
		((MyImageView) convertView.findViewById(R.id(getContext(), "exchange_store_item_icon"))).setImagePath(bean.getmIcon());
		((TextView) convertView.findViewById(R.id(getContext(), "exchange_store_item_name"))).setText(bean.getmName());
		((TextView) convertView.findViewById(R.id(getContext(), "exchange_store_item_price"))).setText(bean.getmPrice() + "元");
		return convertView;
	}
}
