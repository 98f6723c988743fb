/*
 * Renders a list of side tasks, each row showing a description, an income label and a finished
 * mark, with views reused through a tagged SideTaskCache. Finished rows are struck through and
 * greyed. Among unfinished rows, only position 0 or a row whose predecessor is finished gets the
 * highlight colour, so a row's styling also depends on the item before it.
 */
package com.lf.mm.activity.content.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.control.task.bean.SideTask;
import com.mobi.tool.R;

import java.util.List;

public class SideTaskAdapter extends ArrayAdapter<SideTask> {


	public SideTaskAdapter(Context context, int resource,
			List<SideTask> objects) {
		super(context, resource, objects);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		SideTaskCache taskCache = null;
		
		// A null convertView means a fresh row: inflate once and store the three looked-up views
		// in the tag. Otherwise the tag is taken to be a SideTaskCache.
		if (convertView == null) {
			taskCache = new SideTaskCache();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "ssmm_item_sidetask_info"), null);
			taskCache.mSubText = (TextView) convertView.findViewById(R.id(getContext(), "subtask_info_text_detail"));
			taskCache.mIncometext = (TextView) convertView.findViewById(R.id(getContext(), "subtask_info_text_income"));
			taskCache.mFinishedImage = (ImageView) convertView.findViewById(R.id(getContext(), "subtask_info_img_finished"));
			convertView.setTag(taskCache);
		} else {
			taskCache = (SideTaskCache) convertView.getTag();
		}
		
		SideTask sideTask = this.getItem(position);
		taskCache.mSubText.setText(sideTask.getDesc());
		// The string "-1" is shown as +N; any other value is prefixed with a plus, e.g. "5" shows
		// +5.
		if ("-1".equals(sideTask.getIncomeNumber())) {
			taskCache.mIncometext.setText("+N");
		} else {
			taskCache.mIncometext.setText("+" + sideTask.getIncomeNumber());
		}
		
		if (sideTask.isFinished()) {
			
			taskCache.mFinishedImage.setVisibility(View.VISIBLE);
			// Strike-through marks the task as done; the unfinished branch below clears it again
			// for reused rows.
			taskCache.mSubText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			taskCache.mSubText.setTextColor(App.color("module_1_text_2"));
			taskCache.mIncometext.setTextColor(App.color("module_1_text_2"));
		} else {
			taskCache.mFinishedImage.setVisibility(View.INVISIBLE);
			// 复用的条目可能带有删除线，未完成时去掉
			taskCache.mSubText.setPaintFlags(taskCache.mSubText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			// Example: for finished, unfinished, unfinished, only position 1 is highlighted,
			// because position 2's predecessor is unfinished. Checking position 0 first also keeps
			// getItem(-1) from being called.
			boolean dotView = false;
			if (position == 0) {
				dotView = true;
			} 
			if (!dotView) {
				SideTask previousSideTask = this.getItem(position-1);
				if (previousSideTask.isFinished()) {
					dotView = true;
				}
			}
			if (dotView) {
				taskCache.mSubText.setTextColor(App.color("module_1_text_6"));
				taskCache.mIncometext.setTextColor(App.color("module_1_text_6"));
			} else {
				taskCache.mSubText.setTextColor(App.color("module_1_text_2"));
				taskCache.mIncometext.setTextColor(App.color("module_1_text_2"));
			}
		}
		return convertView;
	
	}
	
	/**
	 * Holder kept in the row's tag between getView calls.
	 */
	public class SideTaskCache
	{
		public TextView  mSubText;
		public TextView mIncometext;
		public ImageView mFinishedImage;
		public ImageView mStatusImage;
	}
	
}
