/*
 * Shows a list of help entries and opens the chosen one as a web page. onCreate sets the layout,
 * binds the list and its item listener, then fills the list from HelpManager. The loaded list is
 * kept in mLists so that a clicked position can be mapped back to its HelpBean. Page resume and
 * pause are reported to MobclickAgent.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.lf.mm.activity.content.help.HelpBean;
import com.lf.mm.activity.content.help.HelpExAdapter;
import com.lf.mm.activity.content.help.HelpManager;
import com.lf.view.tools.activity.WebActivity;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CheatsHelp extends Activity implements OnClickListener, OnItemClickListener{
	
	private ListView mHelpList;
	private ImageView mBackImage;
	/**
	 * The same list handed to the adapter, so a clicked adapter position indexes it directly.
	 */
	private List<HelpBean> mLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_cheats"));
		findViewById();
		initData();
	}

	private void findViewById() {
		mHelpList = (ListView) findViewById(R.id(this, "exchange_cheats_list_help"));
		mHelpList.setOnItemClickListener(this);
	}
	
	private void initData() {
		mLists = HelpManager.getHelpItems(this);
		HelpExAdapter adapter = new HelpExAdapter(this, 0, mLists);
		mHelpList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackImage ) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The tapped entry's title and URI reach WebActivity as extras under the keys "title" and
		// "showUri".
		bundle.putString("title", mLists.get(position).getTitle());
		bundle.putString("showUri", mLists.get(position).getWebUri());
		intent.putExtras(bundle);
		intent.setClass(this, WebActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
