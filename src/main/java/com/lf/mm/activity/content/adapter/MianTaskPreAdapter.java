/*
 * Shows a list of images, one per row, where each item string is the path given to that row's
 * MyImageView. Each row is built once with its image set to full width and a 524dp height, then
 * reused through the SideTaskCache kept in the view's tag.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import java.util.List;

public class MianTaskPreAdapter extends ArrayAdapter<String> {

	public MianTaskPreAdapter(Context context, List<String> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SideTaskCache lCache = null;

		if (convertView == null) {

			lCache = new SideTaskCache();

			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout(getContext(), "ssmm_item_side_task"), null);

			lCache.mSrcImage = (MyImageView) convertView.findViewById(R.id(
					getContext(), "side_task_image"));
			
			// The 524dp height is converted to pixels for this device, so every image gets the
			// same fixed height.
			lCache.mSrcImage.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, UnitConvert
							.DpToPx(getContext(), 524.0F)));

			convertView.setTag(lCache);

		} else {

			lCache = (SideTaskCache) convertView.getTag();

		}

		lCache.mSrcImage.setImagePath(getItem(position));

		return convertView;
	}

	public class SideTaskCache {
		public MyImageView mSrcImage;

	}

}
