/*
 * Task list screen. loadTask reads the cached task list and load state from TaskControlManager and
 * shows any cached tasks at once. It then starts a refresh, shows a failure or empty view, or asks
 * for limit-task data. Both the refresh listener and the limit-task response end in
 * refreshTaskList, which builds the displayed list and sums tomorrow's task money into a label.
 * isAlive, cleared in onDestroy, stops mTaskLoadListener from touching views after the activity is
 * gone. Broadcasts for added income or a finished login trigger a reload.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.mm.activity.content.adapter.NewTaskAdapter;
import com.lf.mm.control.DownFullVisionManager;
import com.lf.mm.control.ITaskLoadListener;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.data.LGlobalConsts;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.view.tools.NoTaskView;
import com.lf.mm.view.tools.RequestFailView;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewTaskListActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mErrorLayout;
	private WaitDialog mWaitDialog;
	/**
	 * Either broadcast reloads the list; on income added it first asks TaskControlManager for
	 * tomorrow's tasks, so the tomorrow total drawn by refreshTaskList is recomputed as well.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LGlobalConsts.BROADCAST_INCOME_ADD)) {
				TaskControlManager.getInstance(context).getTomorryTask();
				loadTask();
			} else if (intent.getAction().equals("user_login_over")) {
				loadTask();
			}
		}
	};
	/**
	 * Cleared in onDestroy; every mTaskLoadListener callback checks it, so a load finishing after
	 * the screen closes does nothing.
	 */
	private boolean isAlive = true;
	/**
	 * Passed to refreshTask in loadTask. taskAdd draws lists as they arrive. onSuccess takes the
	 * full list from the manager and passes it to refreshLimitTask, whose response hides the wait
	 * dialog and redraws.
	 */
	private ITaskLoadListener mTaskLoadListener = new ITaskLoadListener() {
		@Override
		public void taskAdd(List<MainTask> list) {
			if (isAlive)
				refreshTaskList(list);
		}

		@Override
		public void onSuccess() {
			if (isAlive) {
				List<MainTask> list = TaskControlManager.getInstance().getTaskList();
				TaskControlManager.getInstance(NewTaskListActivity.this).refreshLimitTask(list, mLimitDataResponse);
			}
		}

		@Override
		public void onFail() {
			if (isAlive) {
				mWaitDialog.onCancle();
				showloadFail();
			}

		}
	};
	/**
	 * Last step of a load: both outcomes hide the wait dialog shown in loadTask, but only success
	 * redraws, so after an error the list already on screen stays as it was.
	 */
	private DataResponse<List<MainTask>> mLimitDataResponse = new DataResponse<List<MainTask>>() {

		@Override
		public void onSuccess(List<MainTask> result) {
			mWaitDialog.onCancle();
			refreshTaskList(result);
		}

		@Override
		public void onErr(int errId, String errMsg) {
			mWaitDialog.onCancle();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ssmm_activity_new_task_list"));
		mErrorLayout = (RelativeLayout) findViewById(App.id("layout_show_msg"));
		mWaitDialog = new WaitDialog(this, "数据加载中...", true, true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LGlobalConsts.BROADCAST_INCOME_ADD);
		intentFilter.addAction("user_login_over");
		registerReceiver(mBroadcastReceiver, intentFilter);
		View bannerView = LayoutInflater.from(this).inflate(R.layout(this, "ssmm_layout_banner"), null);
		ListView listView = (ListView) findViewById(App.id("layout_list"));
		// The footer is added before setAdapter is first called in refreshTaskList, because older
		// ListView versions accept footers only before an adapter is set; it is added whether or
		// not the banner SDK is present.
		listView.addFooterView(bannerView);
		try {
			// Probes the classpath for the Baidu banner class; initBanner runs only when it loads,
			// and a ClassNotFoundException is just printed.
			Class.forName("com.baidu.appx.BDBannerAd");
			initBanner(bannerView);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		String completeVersion = SoftwareData.getMetaData("complete_version", this);
		// The full-version download entry is hidden when the complete_version meta-data is absent
		// or "1"; any other value leaves it visible and clickable.
		if (completeVersion == null || completeVersion.equals("1")) {
			this.findViewById(R.id(this, "layout_to_down_full_version")).setVisibility(View.GONE);
		}
		this.findViewById(R.id(this, "layout_tomorry")).setOnClickListener(this);
		this.findViewById(R.id(this, "layout_to_down_full_version")).setOnClickListener(this);
		loadTask();
		MobclickAgent.onEvent(this, getString(R.string(this, "open_tasklist_activity")));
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

	/**
	 * Cached tasks are drawn first when non-empty. Then, if data is not loaded yet, the wait
	 * dialog is shown and a refresh starts; if loaded but null, the failure view is shown; if
	 * loaded, empty and with no newcomer task, the empty view is shown; otherwise limit tasks are
	 * refreshed. For example, an empty list with a newcomer task takes the last branch, so the
	 * newcomer entries are still drawn.
	 */
	private void loadTask() {
		boolean isTaskLoadOver = TaskControlManager.getInstance(this).isDataLoadOver();
		List<MainTask> list = TaskControlManager.getInstance().getTaskList();
		MainTask newhandTask = TaskControlManager.getInstance(this).getNewHandTask();
		if (list != null && list.size() > 0) {
			refreshTaskList(list);
		}
		if (!isTaskLoadOver) {
			mWaitDialog.onShow();
			TaskControlManager.getInstance().refreshTask(mTaskLoadListener);
		} else if (list == null) {
			showloadFail();
		} else if (list.size() == 0 && newhandTask == null) {
			showNoData();
		} else {
			TaskControlManager.getInstance(this).refreshLimitTask(list, mLimitDataResponse);
		}
	}

	/**
	 * list 非null
	 * 
	 * @param list
	 */
	public void refreshTaskList(List<MainTask> list) {
		findViewById(App.id("layout_list")).setVisibility(View.VISIBLE);
		List<MainTask> mTaskList = new ArrayList<MainTask>();
		// The unlock task goes first only when the screensaver_function_switch meta-data is null,
		// empty or "0" and the task reports it can be done.
		String ss_switch = SoftwareData.getMetaData("screensaver_function_switch", this);
		if (ss_switch == null || ss_switch.equals("") || ss_switch.equals("0")) {
			MainTask unlockTask = TaskControlManager.getInstance(this).getUnLockTask();
			if (unlockTask != null && unlockTask.isCanDo(this)) {
				mTaskList.add(unlockTask);
			}
		}
		// Tasks are copied into a new list, so the inserts below never change the list passed in.
		for (MainTask mainTask : list) {
			mTaskList.add(mainTask);
		}

		// Each newcomer entry is inserted at index, which then moves one past it. Entries
		// therefore stay in side-task order ahead of the unlock and ordinary tasks: side tasks of
		// types "1" and "3" land at positions 0 and 1.
		int index = 0;
		MainTask newhandTask = TaskControlManager.getInstance(this).getNewHandTask();
		ScreenUser user = UserManager.getInstance(this).getUser();
		if (newhandTask != null) {
			for (SideTask task : newhandTask.getSideTasks()) {
				// The entry's kind comes from the "type" string extra on the side task's entry
				// intent: "1" depends on account links, "2" on the invitation code, and "3" is
				// always added.
				String type = task.getEntry().getIntent().getStringExtra("type");
				MainTask mainTask = new MainTask();
				if (type.equals("1")) {
					String phone = user.getAccount();
					String qq = user.getQqOpenId();
					String wx = user.getWxOpenId();
					// havePhone means a non-empty account; haveQQWX means either open id is
					// non-empty. Both true skips the entry. Phone only gives a login entry, a
					// social link only gives a bind-phone entry, and neither gives a login entry;
					// all three use template id 21.
					boolean havePhone = phone == null || phone.equals("") ? false : true;
					boolean haveQQWX = (qq == null || qq.equals("")) && (wx == null || wx.equals("")) ? false : true;
					mainTask.setId(newhandTask.getId() + type);
					if (havePhone && haveQQWX) {
						continue;
					}

					if (havePhone && !haveQQWX) {
						mainTask.setName("登陆");
						// The income number is stored as a string; Double.parseDouble throws
						// NumberFormatException if it is not numeric.
						mainTask.setMoney(Double.parseDouble(task.getIncomeNumber()));
						mainTask.setTempId(21);
					} else if (haveQQWX && !havePhone) {
						mainTask.setName("绑定手机号");
						mainTask.setMoney(Double.parseDouble(task.getIncomeNumber()));
						mainTask.setTempId(21);
					} else if (!haveQQWX && !havePhone) {
						mainTask.setName("登陆");
						mainTask.setMoney(Double.parseDouble(task.getIncomeNumber()));
						mainTask.setTempId(21);
					}
				} else if (type.equals("2")) {
					String mine = user.getInvitationCode();
					// This entry is offered only while the user has no invitation code; once one
					// is set it is skipped.
					if (mine == null || mine.equals("")) {
						mainTask.setId(newhandTask.getId() + type);
						mainTask.setName("拜师傅");
						mainTask.setMoney(Double.parseDouble(task.getIncomeNumber()));
						mainTask.setTempId(22);
					} else {
						continue;
					}
				} else if (type.equals("3")) {
					mainTask.setId(newhandTask.getId() + type);
					mainTask.setName("收徒");
					mainTask.setMoney(Double.parseDouble(task.getIncomeNumber()));
					mainTask.setTempId(23);
				}
				mTaskList.add(index, mainTask);
				index++;
			}
		}

		// The adapter also receives the user, fetched above for the newcomer checks.
		NewTaskAdapter mNewTaskAdapter = new NewTaskAdapter(this, 0, mTaskList, user);
		ListView listView = (ListView) findViewById(App.id("layout_list"));
		listView.setAdapter(mNewTaskAdapter);

		// Asks the manager for tomorrow's tasks, then reads the list it holds; a null list leaves
		// the sum at 0. Tasks worth 1.5 and 0.25 give "¥1.75 >".
		TaskControlManager.getInstance(this).getTomorryTask();
		List<MainTask> mTomorryTaskList = TaskControlManager.getInstance(this).getTomorryTaskList();
		double money = 0.0;
		if (mTomorryTaskList != null) {
			for (MainTask task : mTomorryTaskList) {
				money += task.getMoney();
			}
		}
		String moneyStr = String.format("%.2f", money);
		TextView mTomorryIncome = (TextView) findViewById(R.id(this, "layout_text_task_income"));
		mTomorryIncome.setText("¥" + moneyStr + " >");
	}

	public void showNoData() {
		findViewById(App.id("layout_list")).setVisibility(View.GONE);
		NoTaskView mNoTaskView = new NoTaskView(this);
		// removeAllViews keeps only one status view in mErrorLayout when this or showloadFail runs
		// more than once.
		mErrorLayout.removeAllViews();
		mErrorLayout.addView(mNoTaskView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void showloadFail() {
		findViewById(App.id("layout_list")).setVisibility(View.GONE);
		RequestFailView failRequestView = new RequestFailView(this);
		mErrorLayout.removeAllViews();
		mErrorLayout.addView(failRequestView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Retry clears the failure view and runs loadTask again, which can end in any of its
		// branches.
		failRequestView.setClickListener(new RequestFailView.ClickListener() {
			@Override
			public void refreshDatas() {
				mErrorLayout.removeAllViews();
				loadTask();

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after unregistering keeps a second onDestroy pass from unregistering
		// the same receiver again, which would throw.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		isAlive = false;
		if (mWaitDialog != null) {
			mWaitDialog.onCancle();
		}
		super.onDestroy();
	}

	/**
	 * 仅在存在百度广告sdk时调用
	 */
	private void initBanner(View bannerView) {
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name at each click and compared against the clicked view's id.
		if (v.getId() == R.id(this, "layout_tomorry")) {
			Intent intent = new Intent(this, TomorryTaskActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id(this, "layout_to_down_full_version")) {
			DownFullVisionManager manager = new DownFullVisionManager(this);
			manager.downFullVersion();
		}
	}
}
