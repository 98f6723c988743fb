/*
 * Empty-state view for the friend list. It inflates its layout, shows the friend income commission
 * as a percentage, and opens a help web page when the how-to row is tapped. The help items are
 * loaded once in initView and read later in onClick.
 */
package com.lf.mm.view.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lf.mm.activity.content.help.HelpBean;
import com.lf.mm.activity.content.help.HelpManager;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.tool.MobclickOnce;
import com.lf.view.tools.activity.WebActivity;
import com.mobi.tool.R;

import java.util.List;

/**
 * 没有好友时候的
 * 
 */
public class NoFriendView extends LinearLayout implements View.OnClickListener {
	private TextView mCutOfSales;
	private RelativeLayout mHowGetStudent;
	private ClickListener mListener; 
	private List<HelpBean> mLists;
	public NoFriendView(Context context) {
		super(context);
		
		initView(context);
	}
	public NoFriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	private void initView(Context context) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "ssmm_include_no_friend"), null);
		mCutOfSales = (TextView) view.findViewById(R.id(getContext(), "text_cut_of_sales"));
		mHowGetStudent = (RelativeLayout) view.findViewById(R.id(getContext(), "layout_how_get_student"));
		mHowGetStudent.setOnClickListener(this);
		
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// The rate is scaled by 100 and truncated: 0.155 becomes 15 and is shown as "15%". A rate
		// below 0.01 gives 0 and leaves the layout's own text in place.
		int commissionRate = (int) (IncomeManager.getInstance(getContext()).friendIncomeCommission() * 100);
		if (commissionRate != 0) {
			mCutOfSales.setText(commissionRate + "%");
		}
		
		mLists = HelpManager.getHelpGetApprenticeItems(context);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mHowGetStudent) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Title and URL come from the first help item, so mLists must be non-null and
			// non-empty here or this line throws.
			bundle.putString("title", mLists.get(0).getTitle());
			bundle.putString("showUri", mLists.get(0).getWebUri());
			intent.putExtras(bundle);
			intent.setClass(getContext(), WebActivity.class);
			getContext().startActivity(intent);
			// The tap is also reported as an event, with a name taken from the string resources.
			MobclickOnce.onceEvent(getContext(),getContext().getString(R.string(getContext(),"click_how_invite_friends")));
		}
	}
	
	public void setClickListener (ClickListener listener) {
		mListener = listener;
	}
	
	public interface ClickListener {
		public void refreshDatas();
	}
}
