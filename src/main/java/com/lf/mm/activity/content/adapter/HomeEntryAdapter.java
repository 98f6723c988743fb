/*
 * Fills a reused ssmm_item_home_entry row for each Entry with its image URL, text and sub text,
 * inflating a row only when none is offered for reuse.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.entry.Entry;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import java.util.ArrayList;

/**
 * 首页入口列表：图标、标题、副标题
 */
public class HomeEntryAdapter extends ArrayAdapter<Entry> {

	public HomeEntryAdapter(Context context, ArrayList<Entry> entries) {
		super(context, 0, entries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "ssmm_item_home_entry"), parent, false);
		}
		// All three views are set for every position, so a recycled row never shows its previous
		// entry.
		Entry entry = getItem(position);
		((MyImageView) convertView.findViewById(R.id(getContext(), "item_entry_icon"))).setImagePath(entry.getImageUrl());
		((TextView) convertView.findViewById(R.id(getContext(), "item_entry_text"))).setText(entry.getText());
		((TextView) convertView.findViewById(R.id(getContext(), "item_entry_sub_text"))).setText(entry.getSubText());
		return convertView;
	}
}
