package com.lf.mm.view.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mobi.tool.R;

/**
 * 无任务提醒
 */
public class NoTaskView extends LinearLayout {

	public NoTaskView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout(context, "ssmm_include_no_task"), null);
		addView(view, new LinearLayout.LayoutParams(-1, -1));
	}
}
