/*
 * Sets up the application. Every process installs the uncaught-exception handler and loads the app
 * key. Only the process whose name matches the main_application string also starts the income,
 * communication, package-record, entry, push and ad SDK services. That main process also listens
 * for the user-data refresh broadcast and passes the current user's id to EntryManager.
 */
package com.lf.mm.activity.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrevex.tuia.sdk.TuiaSDK;
import com.lf.app.App;
import com.lf.controler.tools.UncaughtExceptionHandler;
import com.lf.dbutil.tool.app.PackageRecordManager;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.Push;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.moneylock.core.LockScreenApplication;
import com.lf.tools.comm.CommunicationCenter;
import com.mobi.tool.R;

public class MMApplication extends LockScreenApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		String proc = App.getCurProcessName(this);
		String airReaderProc = getResources().getString(R.string(this,"main_application"));
		new UncaughtExceptionHandler(this);
		LocalConsts.APP_KEY = getResources().getString(R.string(this, "app_key"));
		// When proc is null, none of the main-process setup runs.
		if(proc != null && proc.equals(airReaderProc)) {
			IncomeManager.getInstance(this);
			CommunicationCenter.getInstance(this).initOnApplication(this, airReaderProc);
			PackageRecordManager.getInstance(this);
			EntryManager.getInstance(App.mContext).init();
			Push.getInstance(App.mContext).init("8");
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lf.linghua.user.data.refresh");
			registerReceiver(mBroadcastReceiver, filter);
			TuiaSDK.init(this);
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		TuiaSDK.destroy(this);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lf.linghua.user.data.refresh")) {
				ScreenUser user = UserManager.getInstance(App.mContext).getUser();
				// Skipped when there is no user or the user has no id yet.
				if (user != null && user.getId() != null) {
					EntryManager.getInstance(App.mContext).setUserId(user.getId());
				}
			}
		}

	};

}
