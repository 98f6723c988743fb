/*
 * Shows the detail page of one promoted app, whose id comes from the launching intent, and drives
 * the download of its APK. onCreate gets a loader for that id, registers one broadcast receiver,
 * then shows a wait dialog and starts loading. If the load succeeds, the receiver builds a
 * DetailsActivityContentView into the content layout and sets up the download status and button.
 * If it fails, it shows a fail view whose retry loads again. Download broadcasts whose id matches
 * the ad id's hashCode become Handler messages whose arg1 code sets the button text or opens a
 * no-network dialog. adBean, mDaView and mTextView are set only after a successful load, so the
 * download paths depend on that order.
 */
package com.lf.mm.control.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.NetWorkManager;
import com.lf.controler.tools.download.MultiFunDownload;
import com.lf.mm.control.ad.bean.AdDetailBean;
import com.lf.mm.control.ad.tool.AdDataLoader;
import com.lf.mm.control.ad.tool.AdDataManager;
import com.lf.mm.control.ad.tool.ApkDownLoadTool;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.RequestFailView;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;

import java.util.HashMap;

/**
 * 推广详情页
 * 
 */
public class DaDetailActivity extends Activity {
	private AdDataLoader mAdDataLoader;
	private Context mContext;
	private BroadcastReceiver mReceiver;
	private AdDetailBean adBean;
	private String ad_id;
	private DetailsActivityContentView mDaView;
	private TextView mTextView;
	private WaitDialog mWaitDialog;
	private MultiFunDownload mDownload;
	private ProgressBar mProbar;
	private RelativeLayout mLayout;
	/**
	 * Set in initDownButton from the APK size text. When true, a tap during a download pauses it
	 * even on connection type 2.
	 */
	private boolean isBigAPK;// 大的apk
	/**
	 * Recomputed on every tap of the bottom button. It picks which form of the progress text
	 * mHandler shows.
	 */
	private boolean isWifiDown;
	/**
	 * Cleared in onDestroy so that mHandler drops any messages still queued.
	 */
	private boolean isActivityAlive = true;
	/**
	 * Codes carried in Message.arg1 to mHandler, which picks the button text or dialog from them.
	 */
	private final int DOWNING = 1;
	private final int PREPARE = 2;
	private final int OVER = 3;
	private final int GOON = 4;
	private final int PROGRESS = 5;
	private final int NONET = 6;
	private final int NETERROR = 7;
	private final int ERROR = 8;
	/**
	 * The same tag is used to show the no-network dialog and to cancel it from either button.
	 */
	private final String NO_NET_DIALOG_TAG = "daDetail_no_net_dialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout(this, "ad_activity_ad_detail"));
		mContext = this;
		ad_id = getIntent().getStringExtra("ad_id");
		// A missing or empty id shows a toast and finishes. The return stops onCreate here,
		// because later code calls ad_id.hashCode().
		if (ad_id == null || ad_id.equals("")) {
			Toast.makeText(this, "\u5a0c\u2103\ufffd\ufffd\u9a9e\u57ae\ufffd\ufffdid", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The loader's getAction value also becomes the first action of the receiver's filter.
		mAdDataLoader = AdDataManager.getInstance(mContext).getAdLoader(ad_id);
		mLayout = (RelativeLayout) findViewById(R.id(mContext,
				"layout_content"));
		mWaitDialog = new WaitDialog(this,
				getString(R.string(this, "view_wait_message")), true, true);
		// The receiver is registered before refreshData starts the load, so the loader's result
		// broadcast reaches a live receiver.
		initBroadcast(this);
		refreshData();
	}

	private void refreshData() {
		// The receiver cancels this dialog on both a successful and a failed load.
		mWaitDialog.onShow();
		mAdDataLoader.loadAd();
	}

	/**
	 * Created when the activity is constructed, so it posts text and dialog changes to that
	 * thread's looper. mTextView is assigned only after a successful load.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isActivityAlive) {
				if (msg.arg1 == PREPARE) {
					mTextView.setText("\ufffd\ufffd\ufffd\u6fb6\ufffd\u6d93\ufffd\u675e\ufffd>>");
				} else if (msg.arg1 == OVER) {
					mTextView.setText("\ufffd\ufffd\u7470\ufffd\u8bf2\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else if (msg.arg1 == GOON) {
					mTextView.setText("\u7f01\u0445\u753b\u6d93\ufffd\u675e\ufffd>>");
				} else if (msg.arg1 == PROGRESS) {
					// arg2 is the percent. For example, arg2 45 shows " (45%) " when isWifiDown is
					// set, and adds a fixed suffix otherwise.
					if (isWifiDown)
						mTextView.setText(" (" + msg.arg2 + "%) ");
					else
						mTextView.setText(" (" + msg.arg2 + "%) \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else if (msg.arg1 == NONET) {
					showNetDialog(mContext);
				} else if (msg.arg1 == NETERROR) {
					Toast.makeText(mContext, "\u7f03\ufffd\u7f01\ufffd\u5bee\ufffd\u752f\u9769\ufffd\ufffd\u7487\u950b\ufffd\ufffd\ufffd\ufffd\u30e7\ufffd\ufffd\u7f01\ufffd~", Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == ERROR) {
					// A failed download opens the network dialog and resets the button text.
					showNetDialog(mContext);
					mTextView.setText("\u7f01\u0445\u753b\u6d93\ufffd\u675e\ufffd>>");
				}
				super.handleMessage(msg);
			}

		};
	};

	/**
	 * 初始化下载按钮
	 */
	private void initDownButton() {
		// The download is keyed by ad_id.hashCode(), the same id that changeDownloadStatue
		// compares against broadcasts.
		mDownload = ApkDownLoadTool.loadApk(mContext, adBean.getApk_url(),
				adBean.getPackageName(), ad_id.hashCode());
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int conn = NetWorkManager.getInstance(mContext).getConType();
				isWifiDown = conn == 2;
				// wifiNoLimit is true only for a small APK on connection type 2. In that case a
				// tap during a download does nothing; otherwise the tap pauses it and hides the
				// progress bar. When nothing is downloading, a tap starts the download.
				boolean wifiNoLimit = !isBigAPK
						&& conn == 2;
				// 如果是非wifi环境，且当前正在下载
				if (mDownload.isDownloading()) {
					if (!wifiNoLimit) {
						mDownload.pause();
						if (mProbar != null)
							mProbar.setVisibility(View.GONE);
					}
				} else {
					mDownload.start();
				}

			}
		};
		mDaView.getView().findViewById(R.id(mContext, "ad_bottom"))
				.setOnClickListener(listener);
		// For example "15.3MB" splits to "15.3", and 15.3 > 12 sets isBigAPK. The click listener
		// reads it later, at tap time. A size in another unit or with no number before "MB" leaves
		// isBigAPK as it is.
		String[] sizeParts = adBean.getApk_size().split("MB");
		try {
			float sizeMb = Float.parseFloat(sizeParts[0]);
			isBigAPK = sizeMb > 12;
		} catch (Exception e) {
		}
	}

	/**
	 * 进度按钮初始化下载状态
	 */
	private void initDownStatue() {
		// The status comes from ApkDownLoadTool. A value of 0 or more is a percent, for example 30
		// shows "(30%)" and sets the bar to 30. The values -10, -13 and -14 each pick a fixed
		// text, and any other negative value leaves the text unchanged.
		mProbar = (ProgressBar) mDaView.getView().findViewById(
				R.id(mContext, "ad_progressbar"));
		TextView downText = (TextView) mDaView.getView().findViewById(
				R.id(mContext, "ad_app_down"));
		int status = ApkDownLoadTool.getDownloadStatue(mContext,
				adBean.getApk_url());
		if (status >= 0) {
			downText.setText("(" + status + "%)");
			mProbar.setVisibility(View.VISIBLE);
			mProbar.setProgress(status);
		} else if (status == -10) {
			// For status -10, the text depends first on whether the package is installed and then
			// on whether the connection type is 2.
			if (ApkUtil.isInstall(mContext, adBean.getPackageName())) {
				downText.setText("\u5bb8\u63d2\ufffd\ufffd\u7441\ufffd--\ufffd\ufffd\u7470\ufffd\u8bf2\ufffd\ufffd\ufffd\ufffd\ufffd");
			} else {
				if (NetWorkManager.getInstance(mContext).getConType() == 2)
					downText.setText("\u5bee\ufffd\u6fee\ufffd\u6d63\ufffd\u6960\ufffd>>");
				else
					downText.setText("\u5bee\ufffd\u6fee\ufffd\u6d93\ufffd\u675e\ufffd>>");
			}
		} else if (status == -14) {
			downText.setText("\u6d93\ufffd\u675e\u85c9\u3051\u7490\ufffd");
		} else if (status == -13) {
			downText.setText("\ufffd\ufffd\u7470\ufffd\u8bf2\ufffd\ufffd\u7441\ufffd>>");
		}
		// Runs last, once mProbar has been found, so the click listener can hide the bar.
		initDownButton();
	}

	/**
	 * 改变下载状态
	 */
	private void changeDownloadStatue(Context context, Intent intent) {
		// Drops broadcasts for other downloads. A missing "id" extra reads as 0 and is compared
		// the same way.
		if (intent.getIntExtra("id", 0) != ad_id.hashCode())
			return;
		// Registered actions without a branch here, do.task.install and do.task.startactivity,
		// send no message.
		if (intent.getAction().equals("do.task.start")) {
			Message msg = new Message();
			msg.arg1 = PREPARE;
			mHandler.sendMessage(msg);
		} else if (intent.getAction().equals("do.task.refresh")) {
			Message msg = new Message();
			msg.arg1 = PROGRESS;
			msg.arg2 = intent.getIntExtra("progress", 0);
			mHandler.sendMessage(msg);
		} else if (intent.getAction().equals("do.task.over")) {
			// Without an "isOk" flag the result counts as a failure and sends ERROR.
			if (intent.getBooleanExtra("isOk", false)) {
				Message msg = new Message();
				msg.arg1 = OVER;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.arg1 = ERROR;
				mHandler.sendMessage(msg);
			}
		} else if (intent.getAction().equals("do.task.pause")) {
			Message msg = new Message();
			msg.arg1 = GOON;
			mHandler.sendMessage(msg);
		}

	}

	private void initBroadcast(Context context) {
		// Load results and download events share this one receiver, which tells them apart by
		// action.
		IntentFilter mFilter = new IntentFilter(mAdDataLoader.getAction());
		mFilter.addAction("do.task.start");
		mFilter.addAction("do.task.pause");
		mFilter.addAction("do.task.install");
		mFilter.addAction("do.task.refresh");
		mFilter.addAction("do.task.over");
		mFilter.addAction("do.task.startactivity");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(mAdDataLoader.getAction())) {
					// Ignores load results that belong to a different ad id.
					if (!intent.getStringExtra("ad_id").equals(ad_id))
						return;
					boolean loadStatus = intent.getBooleanExtra(
							"baseloader_status", false);
					mWaitDialog.onCancle();
					if (loadStatus) {
						// adBean, mDaView and mTextView must be assigned before initDownStatue,
						// which reads all three.
						adBean = mAdDataLoader.get();
						TextView title = (TextView) findViewById(R.id(
								mContext, "ad_app_title"));
						title.setText(adBean.getName());
						mDaView = new DetailsActivityContentView(mContext,
								adBean);
						mTextView = (TextView) mDaView.getView().findViewById(
								R.id(mContext, "ad_app_down"));
						RelativeLayout layout = (RelativeLayout) findViewById(R
								.id(mContext, "layout_content"));
						// Clearing the layout first lets a successful retry replace the fail view
						// instead of stacking under it. This is the same layout as mLayout.
						layout.removeAllViews();
						layout.addView(mDaView.getView());
						initDownStatue();
					} else {
						RequestFailView failView = new RequestFailView(
								mContext);
						// Retry calls refreshData again. The receiver stays registered, so the new
						// result arrives back in this method.
						failView.setClickListener(new RequestFailView.ClickListener() {
							@Override
							public void refreshDatas() {
								refreshData();
							}
						});
						mLayout.removeAllViews();
						mLayout.addView(failView);
					}
				} else {
					changeDownloadStatue(context, intent);
				}
			}
		};
		// Unregistered in onDestroy. mReceiver is nulled there so it is not unregistered twice.
		mContext.registerReceiver(mReceiver, mFilter);
	}

	private DialogClickListener mDialogClickListener = new DialogClickListener() {

		@Override
		public void onDialogItemClick(View mView, String dialogId) {
			// The first button sends a refresh broadcast, opens the wireless settings and closes
			// the dialog. The second button only closes it.
			if (mView.getId() == R.id(mContext, "dailog_firstbtn")) {
				Intent intent = new Intent();
				intent.setAction("com.mobi.entrance.da_activity.reflase");
				mContext.sendBroadcast(intent);
				Intent wifiSettingsIntent = new Intent(
						"android.settings.WIRELESS_SETTINGS");
				mContext.startActivity(wifiSettingsIntent);
				DialogManager.getDialogManager().onCancel(
						(Activity) mContext, NO_NET_DIALOG_TAG);
			} else if (mView.getId() == R.id(mContext,
					"dailog_secondbtn")) {
				DialogManager.getDialogManager().onCancel(
						(Activity) mContext, NO_NET_DIALOG_TAG);
			}

		}
	};

	/**
	 * Maps view ids in layout_dialog to their strings, then DialogManager shows the dialog under
	 * NO_NET_DIALOG_TAG with mDialogClickListener.
	 */
	private void showNetDialog(Context context) {
		View refreshDialogView = LayoutInflater.from(context).inflate(
				R.layout(context, "layout_dialog"), null);
		HashMap<Integer, String> refreshvalueMap = new HashMap<Integer, String>();
		refreshvalueMap.put(R.id(context, "dialog_title"), getResources()
				.getString(R.string(context, "network_connections_check")));
		refreshvalueMap.put(R.id(context, "dialog_messege"), getResources()
				.getString(R.string(context, "network_connections_err")));
		refreshvalueMap.put(R.id(context, "dailog_firstbtn"),
				getResources().getString(
						R.string(context, "network_connections_settings")));
		refreshvalueMap.put(R.id(context, "dailog_secondbtn"),
				getString(R.string(context, "network_connections_canel")));
		DialogManager.getDialogManager().onShow(this,
				refreshDialogView, refreshvalueMap, NO_NET_DIALOG_TAG,
				mDialogClickListener);
	}

	@Override
	protected void onDestroy() {
		// Set before the receiver is removed, so mHandler ignores any messages posted before
		// destruction.
		isActivityAlive = false;
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

}
