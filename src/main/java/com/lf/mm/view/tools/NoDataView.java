/*
 * Empty-state view that inflates its layout into itself. Depending on a manifest meta-data switch,
 * it either hides that layout or lets one row open LockScreenActivity.
 */
package com.lf.mm.view.tools;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lf.controler.tools.SoftwareData;
import com.lf.mm.activity.content.LockScreenActivity;
import com.mobi.tool.R;

/**
 * 无数据提醒
 * 
 */
public class NoDataView extends LinearLayout implements View.OnClickListener {
	private RelativeLayout mGoToScreenLayout;

	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "ssmm_include_mainactivity_nodata"), null);
		mGoToScreenLayout = (RelativeLayout) view.findViewById(R.id(getContext(), "ssmm_nodata_layout_goto_screen"));
		// Any non-empty value other than "0" hides the content and attaches no listener. A
		// missing, empty or "0" value keeps it visible and clickable. The view is added in both
		// cases.
		String ss_switch = SoftwareData.getMetaData("screensaver_function_switch", getContext());
		if (ss_switch != null && !ss_switch.equals("") && !ss_switch.equals("0")) {
			view.setVisibility(View.GONE);
		} else {
			mGoToScreenLayout.setOnClickListener(this);
		}
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View view) {
		// Only the go-to-screen row is handled; any other view passed in is ignored.
		if (view == mGoToScreenLayout) {
			Intent intent = new Intent(getContext(), LockScreenActivity.class);
			getContext().startActivity(intent);
		}
	}
}
