/*
 * Shows the user's exchange records in a pull-to-refresh list, fetched from ExchangeManager in
 * pages of 100. onCreate shows the wait dialog, binds the views, attaches an adapter over an empty
 * mList and starts the first load. Pull-to-refresh replaces the list, while the fail view's retry
 * button and onResume load again. Request callbacks only post messages to mHisHandler, which
 * updates mList and switches between the fail, no-data and contact views. Both paths share
 * mLoadPageIndex as a busy flag.
 */
package com.lf.mm.activity.content.exchange;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.helpdeskdemo.ui.LoginActivity;
import com.lf.mm.activity.content.adapter.ExchangeHistoryAdapter;
import com.lf.mm.control.exchange.ExchangeManager;
import com.lf.mm.control.exchange.bean.ExchangeDetailBean;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.view.tools.AutoListView;
import com.lf.mm.view.tools.RequestFailView;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 随时换金额兑换记录
 * 
 * */
public class ExchangeHistory extends Activity implements View.OnClickListener {

	public static final String TAG = "ExchangeHistory";
	/**
	 * 服务选项
	 * */
	private RelativeLayout mContactLayout;

	private AutoListView mHistorylist;
	private RequestFailView mFailView;
	private View mNoDataView;

	private ArrayList<ExchangeDetailBean> mList;
	private ExchangeHistoryAdapter mAdapter = null;

	private WaitDialog mWaitDialog;
	private ImageView mBackImage;

	/**
	 * -1 means no request is running. A positive value is the 1-based page being loaded and makes
	 * loadDatas and refreshDatas return early. Refresh sets it to 0 while its request runs.
	 */
	private int mLoadPageIndex = -1;
	/**
	 * Page size sent with each request, also used to work out the next page from mList's size.
	 */
	private final int PAGE_COUNT = 100;
	private final int HANDLER_LOAD_SUCCESS = 1;
	private final int HANDLER_LOAD_FAIL = 0;
	private final int HANDLER_REFRESH_SUCCESS = 2;
	private final int HANDLER_NO_DATAS = 3;
	
	/**
	 * 联系客服
	 * */
	private View mContactService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_exchange_history"));

		mWaitDialog = new WaitDialog(this, "正在获取兑换的记录...", true, true);
		findByIdView();
		initDatas();
		loadDatas();
	}

	private void findByIdView() {
		mHistorylist = (AutoListView) findViewById(R.id(this, "exchange_history_list"));
		// Only pull-to-refresh is used here; further pages are not loaded by scrolling.
		mHistorylist.setLoadEnable(false);
		mHistorylist.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshDatas();
			}
		});

		mNoDataView = findViewById(R.id(this, "ssmm_exchange_history_layout_nodata"));
		mFailView = (RequestFailView) findViewById(R.id(this, "ssmm_exchange_history_layout_fail"));
		mFailView.setClickListener(new RequestFailView.ClickListener() {
			@Override
			public void refreshDatas() {
				loadDatas();
			}
		});

		mContactLayout = (RelativeLayout) findViewById(R.id(this, "ssmm_exchange_history_conntact_layout"));
		mContactService = findViewById(R.id(this, "ssmm_exchange_history_conntact"));
		mContactService.setOnClickListener(this);
	}

	private void initDatas() {
		mWaitDialog.onShow();

		mList = new ArrayList<ExchangeDetailBean>();
		// mList is created once here, and the handler adds to and clears this same list
		// afterwards.
		mAdapter = new ExchangeHistoryAdapter(this, 0, mList);
		mHistorylist.setAdapter(mAdapter);
	}

	/** ************加载数据******* */
	private void loadDatas() {
		if (mLoadPageIndex > 0) {
			return;
		}
		if (mList.size() == 0) {
			mLoadPageIndex = 1;
		} else {
			// The next page follows the pages already held: 0 items gives page 1, 100 items gives
			// 99/100+2 = 2, and 150 items gives 149/100+2 = 3. The request is sent with this value
			// minus one, so the server's page number starts at 0.
			mLoadPageIndex = (mList.size() - 1) / PAGE_COUNT + 2;
		}
		ExchangeManager.getInstance(ExchangeHistory.this)
				.requestGetExchangeList(mLoadPageIndex - 1, PAGE_COUNT, new DataResponse<List<ExchangeDetailBean>>() {
					@Override
					public void onSuccess(List<ExchangeDetailBean> result) {
						// Results arriving after onDestroy are dropped, so no views of a finished
						// activity are updated.
						if (!isAlive) {
							return;
						}
						mLoadPageIndex = -1;
						// The no-data view appears only when nothing came back and nothing was
						// loaded before. An empty page after earlier data goes through the success
						// path and appends nothing.
						if ((null == result || result.size() == 0) && mList.size() == 0) {
							mHisHandler.sendEmptyMessage(HANDLER_NO_DATAS);
							return;
						}
						Message msg = mHisHandler.obtainMessage();
						msg.what = HANDLER_LOAD_SUCCESS;
						msg.obj = result;
						mHisHandler.sendMessage(msg);
					}

					@Override
					public void onErr(int status, String msg) {
						if (!isAlive) {
							return;
						}
						mHisHandler.sendEmptyMessage(HANDLER_LOAD_FAIL);
						CustomToastShow.showToast(ExchangeHistory.this, msg, Toast.LENGTH_LONG);
						mLoadPageIndex = -1;
					}
				});
	}

	/** **********刷新数据******* */
	private void refreshDatas() {
		if (mLoadPageIndex > 0) {
			return;
		}
		// Refresh always asks for server page 0, and on success it replaces the whole list.
		mLoadPageIndex = 0;
		ExchangeManager.getInstance(ExchangeHistory.this).requestGetExchangeList(mLoadPageIndex, PAGE_COUNT, new DataResponse<List<ExchangeDetailBean>>() {
			@Override
			public void onSuccess(List<ExchangeDetailBean> result) {
				mLoadPageIndex = -1;
				Message msg = mHisHandler.obtainMessage();
				msg.what = HANDLER_REFRESH_SUCCESS;
				msg.obj = result;
				mHisHandler.sendMessage(msg);
			}

			@Override
			public void onErr(int status, String msg) {
				mLoadPageIndex = -1;
				mHistorylist.onRefreshComplete();
				CustomToastShow.showToast(ExchangeHistory.this, msg, Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * Created with the activity, so every view and list change coming from the request callbacks
	 * runs on that thread.
	 */
	private Handler mHisHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_LOAD_SUCCESS) {
				mWaitDialog.onCancle();
				// The list is disabled while items are appended and the adapter is notified, then
				// enabled again.
				mHistorylist.setEnabled(false);
				mList.addAll(mList.size(), (List<ExchangeDetailBean>) msg.obj);
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
				mHistorylist.setEnabled(true);
				mFailView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.GONE);
				// The contact link is shown only when records are listed.
				mContactLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == HANDLER_LOAD_FAIL) {
				mWaitDialog.onCancle();
				mFailView.setVisibility(View.VISIBLE);
				mNoDataView.setVisibility(View.GONE);
				mContactLayout.setVisibility(View.GONE);
			} else if (msg.what == HANDLER_NO_DATAS) {
				mWaitDialog.onCancle();
				mFailView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
				mContactLayout.setVisibility(View.GONE);
			} else if (msg.what == HANDLER_REFRESH_SUCCESS) {
				mHistorylist.onRefreshComplete();
				mList.clear();
				mList.addAll(mList.size(), (List<ExchangeDetailBean>) msg.obj);
				// 刷新
				mHistorylist.setAdapter(null);
				mAdapter = new ExchangeHistoryAdapter(ExchangeHistory.this, 0, mList);
				mHistorylist.setAdapter(mAdapter);
			}
		};
	};

	@Override
	public void onClick(View v) {
		if (mBackImage == v) {
			finish();
		} else if (mContactService == v) {
			Intent intent = new Intent(this, LoginActivity.class);
			ScreenUser user = UserManager.getInstance(this).getUser();
			// Each user field is joined with an empty string, so a null field becomes the text
			// null rather than failing.
			String userId = user.getUserId() + "";
			String nickName = user.getId() + "";
			String trueName = user.getFriendCode() + "";
			String phone = user.getAccount() + "";
			String versionName = "";
			try {
				// If the package can't be found, the version stays an empty string in the
				// description.
				PackageManager manager = this.getPackageManager();
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Combines the account creation time, the upper-case phone brand, the app version, the
			// package name and the app name into one line for the service chat.
			String description = user.getCreateTime() + "" + "  机型:" + Build.BRAND.toUpperCase() + " 版本: " + versionName + " 包名: "
					+ getApplication().getPackageName() + " 名称: " + getApplication().getResources().getString(R.string(this, "app_name"));

			intent.putExtra("title", "联系客服");
			intent.putExtra("message_from", userId);
			intent.putExtra("password", "YOUR_PASSWORD");
			intent.putExtra("userId", getResources().getString(R.string(this, "ease_customer_account")));
			intent.putExtra("message_to", "duihuan");
			intent.putExtra("userNickname", nickName);
			intent.putExtra("trueName", trueName);
			intent.putExtra("phone", phone);
			intent.putExtra("description", description);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mob
		MobclickAgent.onResume(this);
		// Returning to the screen retries the load when the last result was a failure or no data
		// and no wait dialog is already showing.
		if (!mWaitDialog.getShowStatus() && (mFailView.getVisibility() == View.VISIBLE || mNoDataView.getVisibility() == View.VISIBLE)) {
			mWaitDialog.onShow();
			loadDatas();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mob
		MobclickAgent.onPause(this);
	}

	/**
	 * Cleared in onDestroy. The loadDatas callbacks check it before touching the UI.
	 */
	private boolean isAlive = true;

	@Override
	protected void onDestroy() {
		isAlive = false;
		super.onDestroy();
	}
}
