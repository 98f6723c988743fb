/*
 * Turns a list of HelpBean entries into list rows, one per entry, each showing only the entry's
 * title in a single TextView; the layout and the view id are looked up by name through R.
 */
package com.lf.mm.activity.content.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobi.tool.R;

import java.util.List;

/**
 * 帮助列表，每行一个标题
 */
public class HelpExAdapter extends ArrayAdapter<HelpBean> {

	public HelpExAdapter(Context context, int resource, List<HelpBean> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when the list has no recycled view to reuse; passing
			// false attaches nothing, so the row takes the parent's layout params without being
			// added twice.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "ssmm_item_help"), parent, false);
		}
		((TextView) convertView.findViewById(R.id(getContext(), "item_help_title"))).setText(getItem(position).getTitle());
		return convertView;
	}
}
