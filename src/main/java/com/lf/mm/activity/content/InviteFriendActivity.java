/*
 * Shows the invite-friends screen: the user's invite balance and commission income, a paged list
 * of invited friends, and an invite button that builds share text and a link carrying the user's
 * friend code. init wires the views and reads the new-hand task's bind-code reward, or registers a
 * broadcast receiver to read it once that task exists. initData then starts the two income
 * requests and the first friend page. Every network callback checks isAlive, which onDestroy
 * clears, so late replies do not touch a destroyed screen. The wait dialog shown by initData is
 * dismissed only by the friend-list callbacks, and the failure view's retry reruns initData.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.mm.activity.content.View.CustomShareBoard;
import com.lf.mm.activity.content.adapter.FriendAdapter;
import com.lf.mm.activity.content.help.HelpBean;
import com.lf.mm.activity.content.help.HelpManager;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.share.IShareListener;
import com.lf.mm.control.share.ShareBean;
import com.lf.mm.control.share.ShareImage;
import com.lf.mm.control.share.ShareManager;
import com.lf.mm.control.share.SharePlatform;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.IncomeAllocationManager;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.tool.MobclickOnce;
import com.lf.mm.control.user.FriendManager;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.FriendBean;
import com.lf.mm.control.user.bean.FriendListBean;
import com.lf.mm.control.user.bean.InviteFriendIncome;
import com.lf.mm.view.tools.AutoListView;
import com.lf.mm.view.tools.NoFriendView;
import com.lf.mm.view.tools.RequestFailView;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private Button mInvitationBtn;
	private View mInviteFriendDetailLayout;
	private AutoListView mList;
	private LinearLayout mLayoutBody;

	private WaitDialog mWaitDialog;
	private List<FriendBean> mFriendList;
	private FriendAdapter mFriendAdapter;
	
	private RequestFailView mFailView;
	private TextView mInviteFriendIncome;
	private TextView mCommissionIncome;
	private final int HANDLER_INVITE = 1;
	/**
	 * Reward amount of the new-hand side task whose intent "type" extra is "2". When set, the
	 * share text includes it; otherwise a text without an amount is used.
	 */
	private String mBindInviteCodeIncome;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * True only when the receiver was registered because no new-hand task existed yet, so
	 * onDestroy unregisters only in that case.
	 */
	private boolean isBroadcastBind = false;
	
	/**
	 * Friends requested per page; also used to derive the next page index from how many friends
	 * are already loaded.
	 */
	private final int PAGE_COUNT = 10;
	/**
	 * The friends-income callback posts its result here as a HANDLER_INVITE message, so the balance
	 * text is set by this handler rather than inside the callback.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HANDLER_INVITE){
				InviteFriendIncome income = (InviteFriendIncome)msg.obj;
				mInviteFriendIncome.setText(income.getCount()+"");
			}
		}
	};
	/**
	 * Cleared in onDestroy; every async callback returns at once when it is false.
	 */
	private boolean isAlive = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(View.inflate(this, R.layout(this, "ssmm_activity_invitation_friend"), null));
		mContext = this;
		init();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can time this screen's
		// sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		mInvitationBtn = (Button) findViewById(App.id("layout_btn_sure"));
		findViewById(App.id("titlebar_btn_right")).setOnClickListener(this);
		mInviteFriendIncome = (TextView) findViewById(App.id("text_cur_balance"));
		mCommissionIncome = (TextView) findViewById(App.id("text_all_income"));
		mInvitationBtn.setOnClickListener(this);
		mInviteFriendDetailLayout = findViewById(App.id("layout_get_friend_detail"));
		mInviteFriendDetailLayout.setOnClickListener(this);
		mList = (AutoListView) findViewById(App.id("layout_list"));
		// Pull-to-refresh is off, and the list stays hidden until a friend page with a non-zero
		// total arrives.
		mList.setRefreshEnable(false);
		mList.setVisibility(View.GONE);
		mLayoutBody = (LinearLayout) findViewById(App.id("layout_body"));
		
		mFriendList = new ArrayList<FriendBean>();
		mWaitDialog = new WaitDialog(this, "数据加载中...", true, true);
		

		/**
		 * 获得新手任务
		 */
		// 没有新手任务时，等待新手任务获取完成的广播
		MainTask task = TaskControlManager.getInstance(this).getNewHandTask();
		// When the task is already cached, the last side task whose type extra is "2" supplies the
		// reward. Otherwise the same scan runs later, when the broadcast arrives.
		if(task != null){
			List<SideTask> sideTasks = task.getSideTasks();
			for(SideTask sideTask :sideTasks){
				String type = sideTask.getEntry().getIntent().getStringExtra("type");
				if("2".equals(type)){
					mBindInviteCodeIncome = sideTask.getIncomeNumber();
				}
			}
		}else{
			isBroadcastBind = true;
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("type_get_newhandtask")) {
						MainTask newHandTask = TaskControlManager.getInstance(InviteFriendActivity.this).getNewHandTask();
						List<SideTask> sideTasks = newHandTask.getSideTasks();
						for(SideTask sideTask :sideTasks){
							String type = sideTask.getEntry().getIntent().getStringExtra("type");
							if("2".equals(type)){
								mBindInviteCodeIncome = sideTask.getIncomeNumber();
							}
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("type_get_newhandtask");
			// Registered on this activity, so onDestroy must unregister it.
			registerReceiver(mBroadcastReceiver, filter);
		}
	}


	/**
	 * Starts three independent requests: friends income, delivered through mHandler; commission
	 * income; and the friend list. It also installs the adapter and the load-more listener. It
	 * runs from onCreate and again from the failure view's retry, which builds a fresh adapter
	 * over the same mFriendList.
	 */
	private void initData() {
		mWaitDialog.onShow();
		// 获取邀请好友下的总收益
		UserManager.getInstance(this).requestFriendsIncome(
				new DataResponse<InviteFriendIncome>() {

					@Override
					public void onSuccess(InviteFriendIncome t) {
						if(!isAlive){
							return ;
						}
						Message msg = mHandler.obtainMessage();
						msg.obj = t;
						msg.what = HANDLER_INVITE;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onErr(int status, String err) {
						if(!isAlive){
							return ;
						}
					}
				});
		// 提成收益
		mCommissionIncome.setText(IncomeManager.getInstance(mContext).commissionIncome()+"");
		IncomeManager.getInstance(mContext).refreshIncomeData(
				new DataResponse<Boolean>() {

					@Override
					public void onSuccess(Boolean t) {
						if(!isAlive){
							return ;
						}
						mCommissionIncome.setText(IncomeManager
								.getInstance(mContext).commissionIncome()
								+ "");
					}

					@Override
					public void onErr(int status, String err) {
						if(!isAlive){
							return ;
						}
					}
				});
		loadFriendData();
		mFriendAdapter = new FriendAdapter(mContext, 0, mFriendList);
		mList.setAdapter(mFriendAdapter);
		mList.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadFriendData();
			}
		});
	}

	/**
	 * 加载收徒列表
	 */
	private void loadFriendData() {
		// Zero-based page derived from the friends already loaded: 0 friends asks for page 0 and
		// 20 friends asks for page 2. Paging stops after a short page, so the next request always
		// follows a full page.
		int page = mFriendList.size() / PAGE_COUNT;
		FriendManager.getInstance(InviteFriendActivity.this).getFriends(page,
				PAGE_COUNT, new DataResponse<FriendListBean>() {
					@Override
					public void onSuccess(FriendListBean t) {
						if(!isAlive){
							return ;
						}
						// A total of zero means the user has no invited friends. The detail link
						// is hidden, paging stops, and the empty view appears only if nothing was
						// loaded before.
						if (t.getTotalNum() != 0) {
							mList.setVisibility(View.VISIBLE);
							List<FriendBean> friendBeans = t.getFriendBeans();
							for (FriendBean bean : friendBeans) {
								mFriendList.add(bean);
							}
							// A page shorter than PAGE_COUNT is the last one; for example, 7 rows
							// ends paging.
							if (friendBeans.size() < PAGE_COUNT) {
								mList.setLoadEnable(false);
							}
							mFriendAdapter.notifyDataSetChanged();
							mList.onLoadComplete();
						} else {
							findViewById(R.id(mContext,"layout_get_friend_detail")).setVisibility(View.GONE);
							mList.setLoadEnable(false);
							if (mFriendList.size() == 0) {
								showNoFriend();
							}
						}
						// Dismisses the dialog on both branches.
						mWaitDialog.onCancle();
					}

					@Override
					public void onErr(int status, String err) {
						if(!isAlive){
							return ;
						}
						mWaitDialog.onCancle();
						// The list may ask for the page again when its last row shows.
						mList.onLoadComplete();
						// The failure view replaces the content only when no friends are shown;
						// otherwise only the toast reports the error.
						if (mFriendList.size() == 0) {
							// 进行网络失败显示
							showloadFail();
						}
						CustomToastShow.showToast(mContext, err, Toast.LENGTH_SHORT);
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Opens the first item of the apprentice help list in WebActivity, passing its title and
		// page address as the "title" and "showUri" extras.
		if (v.getId() == App.id("titlebar_btn_right")) {//如何邀请好友
			MobclickOnce.onceEvent(InviteFriendActivity.this, getString(R.string(getApplicationContext(), "click_how_invite_friends")));
			List<HelpBean> mLists = HelpManager.getHelpGetApprenticeItems(mContext);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title", mLists.get(0).getTitle());
			bundle.putString("showUri", mLists.get(0).getWebUri());
			intent.putExtras(bundle);
			intent.setClass(mContext, WebActivity.class);
			startActivity(intent);
			
		} else if (v == mInvitationBtn) {
			MobclickAgent.onEvent(this, "invite_friend_click");
			// Uses the stored share URL, falling back to the bundled ssmm_share_url string when it
			// is null or empty.
			String shareUrl = IncomeAllocationManager.getInstance(mContext).getShareUrl();
			if(shareUrl == null || shareUrl.equals("")){
				shareUrl = mContext.getResources().getString(R.string(mContext, "ssmm_share_url"));
			}
			// When the URL contains "num=", the friend code is appended to its end, so a URL
			// ending in "num=" carries the code as that parameter.
			if(shareUrl.contains("num=")){
				shareUrl +=UserManager.getInstance(this).getUser().getFriendCode();
			}
			
			ShareBean bean = new ShareBean();
			bean.setUrl(shareUrl);
			
			ShareImage image = new ShareImage(getApplicationContext(), R.drawable(
					getApplicationContext(), "ssmm_image_share"));
			bean.setImage(image);
			String title = getResources().getString(R.string(mContext, "ssmm_share_title"));
			bean.setTitle(title);
			String content = null;
			// With a known reward, content_3 is used and every letter x in it is replaced by the
			// amount; otherwise content_2 is used.
			if(mBindInviteCodeIncome!=null && !mBindInviteCodeIncome.equals("")){
				//ssmm_share_content分享设置
				content = getResources().getString(R.string(mContext, "ssmm_share_content_3"));
				content = content.replace("x", mBindInviteCodeIncome);
			}else{
				content = getResources().getString(R.string(mContext, "ssmm_share_content_2"));
			}
			// The final text joins content_1, the friend code, the chosen middle text and the
			// share URL, in that order.
			content = getResources().getString(R.string(mContext, "ssmm_share_content_1"))+UserManager.getInstance(this).getUser().getFriendCode()+content+shareUrl;
			bean.setContent(content);
			CustomShareBoard shareBoard = new CustomShareBoard(this, bean);
			shareBoard.setShareListener(new IShareListener() {
				
				@Override
				public void onSuccess(SharePlatform platform) {
					// Every finished share counts under platform_collect, and only successes also
					// count under platform_success_collect; both are labelled with the platform's
					// display name.
					MobclickAgent.onEvent(mContext, getString(R.string(mContext, "platform_collect")),getPlatformNick(platform));
					MobclickAgent.onEvent(mContext, getString(R.string(mContext, "platform_success_collect")), getPlatformNick(platform));
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFail(SharePlatform platform) {
					MobclickAgent.onEvent(mContext, getString(R.string(mContext, "platform_collect")),getPlatformNick(platform));
				}
				
				// Maps platforms to the display names used as analytics labels; any unlisted
				// platform becomes "其他".
				private String getPlatformNick(SharePlatform platform){
					String nick = "其他";
					if(platform == SharePlatform.QQ){
						nick = "QQ";
					}else if(platform == SharePlatform.QQ_ZONE){
						nick = "QQ空间";
					}else if(platform == SharePlatform.SINA){
						nick = "新浪微博";
					}else if(platform == SharePlatform.SMS){
						nick = "短信";
					}else if(platform == SharePlatform.TENCENT){
						nick = "腾讯微博";
					}else if(platform == SharePlatform.WEIXIN){
						nick = "微信";
					}else if(platform == SharePlatform.WEIXIN_FRIEND){
						nick = "朋友圈";
					}
					return nick;
				}
			});
			ShareManager.getInstance(this).postShare(this, shareBoard);
		} else if (v == mInviteFriendDetailLayout) {
			// Rule details come from the third help item and are shown under a fixed title.
			HelpBean bean = HelpManager.getHelpGetApprenticeItems(mContext).get(2);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title", "规则详情");
			bundle.putString("showUri", bean.getWebUri());
			intent.putExtras(bundle);
			intent.setClass(mContext, WebActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Fades the whole window by writing the alpha into the window's layout params.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the Umeng share API so that share flows which return
		// through an activity result can complete.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}
	
	/**
	 * Reuses a single RequestFailView across failures. Its retry removes the view from the body
	 * before rerunning initData, so a later failure can add it again.
	 */
	public void showloadFail() {
		if (mFailView == null) {
			mFailView = new RequestFailView(InviteFriendActivity.this);
		}
		mLayoutBody.addView(mFailView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mFailView.setClickListener(new RequestFailView.ClickListener() {
			@Override
			public void refreshDatas() {
				mLayoutBody.removeView(mFailView);
				initData();
			}
		});
	}
	
	/**
	 * Fills the body with an empty-state view and hides the layout_my_sudent section.
	 */
	private void showNoFriend(){
		NoFriendView noFriendView = new NoFriendView(InviteFriendActivity.this);
		mLayoutBody.addView(noFriendView, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		findViewById(R.id(mContext,"layout_my_sudent")).setVisibility(View.GONE);
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver only if init registered it, then marks the screen dead so
		// pending callbacks return early.
		if(mBroadcastReceiver!=null && isBroadcastBind){
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		isAlive = false;
		super.onDestroy();
	}
}
