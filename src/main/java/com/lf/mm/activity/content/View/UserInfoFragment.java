/*
 * Renders the signed-in user's profile page and routes taps on its rows to other screens.
 * onActivityCreated wires every row to onClick, registers for a refresh broadcast, applies a
 * meta-data switch and two one-time red-dot flags, then fills the view through refreshUserInfo.
 * The broadcast and onActivityResult call refreshUserInfo again. onClick repeats the phone and
 * QQ/WeChat binding test from refreshUserInfo and, for two rows, reads arrow visibility that
 * refreshUserInfo set, so the view must have been filled first. Both red-dot flags live in the
 * "spf_linghua_info" preferences: onActivityCreated reads them and onClick sets them.
 */
package com.lf.mm.activity.content.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.ui.LoginActivity;
import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.mm.activity.content.BindInvitationCodeActivity;
import com.lf.mm.activity.content.BindPhoneActivity;
import com.lf.mm.activity.content.CheatsHelp;
import com.lf.mm.activity.content.InviteFriendActivity;
import com.lf.mm.activity.content.PerfectInfoActivity;
import com.lf.mm.activity.content.QQWXLoginActivity;
import com.lf.mm.activity.content.SettingsActivity;
import com.lf.mm.activity.content.exchange.ExchangeHistory;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.data.consts.DataConsts;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * A single listener serves every tappable view, and onClick tells them apart by comparing the view
 * against lookups in the inflated layout.
 */
public class UserInfoFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Any part of the app can make this page re-read the user by sending this action as a
	 * broadcast.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The filter registers only this action, so the check just guards against other
			// intents reaching the receiver.
			if(intent.getAction().equals("com.lf.linghua.user.data.refresh"))
			{
				refreshUserInfo();
			}
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// No parent is passed, so the root's layout params come from the fragment container when
		// it is attached.
		return View.inflate(getContext(), App.layout("ssmm_layout_userinfo"), null);
	}
	
	/**
	 * Runs after onCreateView, so getView() is non-null for every lookup here.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		getView().findViewById(App.id("ssmm_userinfo_image_settings")).setOnClickListener(this);
		
		getView().findViewById(App.id("layout_body_phone")).setOnClickListener(this);
		getView().findViewById(App.id("layout_body_exchange")).setOnClickListener(this);
		getView().findViewById(App.id("layout_body_invitation")).setOnClickListener(this);
		getView().findViewById(App.id("layout_body_notification")).setOnClickListener(this);
		getView().findViewById(App.id("layout_body_brand")).setOnClickListener(this);
		getView().findViewById(App.id("layout_body_explain")).setOnClickListener(this);
		getView().findViewById(App.id("layout_body_feedback")).setOnClickListener(this);
		getView().findViewById(App.id("image_user_header")).setOnClickListener(this);
		getView().findViewById(App.id("text_user_name")).setOnClickListener(this);
		getView().findViewById(App.id("layout_top_code")).setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lf.linghua.user.data.refresh");
		// This registration is paired with the unregister in onDestroyView, as the view it
		// refreshes is made again with each registration.
		getContext().registerReceiver(mBroadcastReceiver, filter);
		{// 判断开关是否开启
			String ss_switch = SoftwareData.getMetaData("screensaver_function_switch", getContext());
			// The switch counts as on for any non-empty value other than "0"; a missing or "0"
			// value leaves both views showing.
			if(ss_switch != null && !ss_switch.equals("") && !ss_switch.equals("0"))
			{
				getView().findViewById(App.id("layout_body_brand")).setVisibility(View.GONE);
				getView().findViewById(App.id("ssmm_userinfo_image_settings")).setVisibility(View.GONE);
			}
		}
		// Called after the switch so the user fields are filled once the layout is final, and
		// before the red-dot logic, which touches different views.
		refreshUserInfo();
		{// 未打开过时显示红点
			// Hiding the row below API 18 also means its click branch in onClick can never run on
			// those devices.
			if(Build.VERSION.SDK_INT < 18)
			{// 18以下版本不支持获取通知权限
				getView().findViewById(App.id("layout_body_notification")).setVisibility(View.GONE);
			}
			else
			{
				// The default false makes the red dot show until the notification row has been
				// tapped once, which commits true.
				boolean notificationHaveOpen = getContext().getSharedPreferences("spf_linghua_info", Context.MODE_PRIVATE).getBoolean("spf_linghua_is_open_notification", false);
				
				if(!notificationHaveOpen)
				{
					getView().findViewById(App.id("image_notification_red_point")).setVisibility(View.VISIBLE);
				}
			}
			
			// 机型匹配
			((TextView)getView().findViewById(App.id("text_body_brand"))).setText(Build.BRAND.toUpperCase() + " 适配");
			// Works like the notification flag but for the brand row; the brand label itself is
			// rebuilt from Build.BRAND on every creation.
			boolean brandHaveOpen = getContext().getSharedPreferences("spf_linghua_info", Context.MODE_PRIVATE).getBoolean("spf_linghua_is_open_brand", false);
			
			if(!brandHaveOpen)
			{
				getView().findViewById(App.id("image_brand_red_point")).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Reads the cached user and writes it into the views; a null user leaves every view as the
	 * layout or an earlier call left it.
	 */
	private void refreshUserInfo()
	{
		ScreenUser user = UserManager.getInstance(getContext()).getUser();
		if(user != null)
		{
			{// 用户名
				String name = user.getName();
				// An empty name keeps whatever text the view already shows, so a name is never
				// cleared once set.
				if(name != null && !name.equals(""))
				{
					((TextView)getView().findViewById(App.id("text_user_name"))).setText(name);
				}
			}
			{// 用户头像
				CircleImageView circleImageView = (CircleImageView)getView().findViewById(App.id("image_user_header"));
				circleImageView.setImagePath(user.getUserHeadUrl());
			}
			{// 绑定手机
				String phoneNum = user.getAccount();
				String qq = user.getQqOpenId();
				String wx = user.getWxOpenId();
				// Null and empty count alike as "not bound"; the four branches below cover every
				// combination of havePhone and haveQQOrWx, so exactly one runs.
				boolean havePhone = phoneNum != null && !phoneNum.equals("");
				boolean haveQQOrWx = (qq != null && !qq.equals("")) || (wx != null && !wx.equals(""));
				if(havePhone && haveQQOrWx)
				{
					// 显示手机号，剪头不显示
					((TextView)getView().findViewById(App.id("layout_body_phone_text"))).setText(phoneNum);
					// INVISIBLE, not GONE, keeps the row's layout; onClick treats exactly this
					// value as "nothing left to bind".
					getView().findViewById(App.id("layout_body_phone_image")).setVisibility(View.INVISIBLE);
				}
				else if(havePhone && !haveQQOrWx)
				{
					// 显示绑定QQ或微信，剪头显示 登录
					((TextView)getView().findViewById(App.id("layout_body_phone_text"))).setText("绑定QQ或微信");
					getView().findViewById(App.id("layout_body_phone_image")).setVisibility(View.VISIBLE);
				}
				else if(haveQQOrWx && !havePhone)
				{
					// 显示绑定手机号，剪头显示 绑定
					String taskEarn = "绑定手机号奖¥2";
					SpannableStringBuilder spanTaskEarnString = new SpannableStringBuilder(taskEarn);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
					// Colours the reward amount red: for "绑定手机号奖¥2", indexOf("奖") + 1 = 6 and
					// indexOf("2") + 1 = 8, so chars 6–7, "¥2", are spanned. Each start is one
					// char after "奖" and each end one char past the only "2".
					spanTaskEarnString.setSpan(span, taskEarn.indexOf("奖") + 1, taskEarn.indexOf("2") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					((TextView)getView().findViewById(App.id("layout_body_phone_text"))).setText(null);
					((TextView)getView().findViewById(App.id("layout_body_phone_text"))).append(spanTaskEarnString);
					
					getView().findViewById(App.id("layout_body_phone_image")).setVisibility(View.VISIBLE);
				}
				else if(!haveQQOrWx && !havePhone)
				{
					// 显示新用户奖¥2，剪头显示 登录
					String taskEarn = "新用户奖¥2";
					SpannableStringBuilder spanTaskEarnString = new SpannableStringBuilder(taskEarn);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
					// Same span rule: in "新用户奖¥2" the range is 4 to 6, again "¥2".
					spanTaskEarnString.setSpan(span, taskEarn.indexOf("奖") + 1, taskEarn.indexOf("2") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					((TextView)getView().findViewById(App.id("layout_body_phone_text"))).setText(null);
					((TextView)getView().findViewById(App.id("layout_body_phone_text"))).append(spanTaskEarnString);
					getView().findViewById(App.id("layout_body_phone_image")).setVisibility(View.VISIBLE);
				}
			}
			{// 用户邀请码
				String inviteCode = user.getFriendCode();
				if(inviteCode != null && !inviteCode.equals(""))
				{
					((TextView)getView().findViewById(App.id("text_invite_code"))).setText(inviteCode);
				}
			}
			{// 好友的邀请码
				// This is the code of the friend who invited the user, unlike getFriendCode above,
				// which is the user's own code.
				String friendInviteCode = user.getInvitationCode();
				if(friendInviteCode != null && !friendInviteCode.equals(""))
				{
					((TextView)getView().findViewById(App.id("text_friend_invite_code"))).setText(friendInviteCode);
					// Hiding the arrow when a code is present is what makes the invitation row in
					// onClick stop opening the bind screen.
					getView().findViewById(App.id("iamge_friend_invite_code")).setVisibility(View.INVISIBLE);
				}
				else
				{
					String taskEarn = "拜师奖¥2";
					SpannableStringBuilder spanTaskEarnString = new SpannableStringBuilder(taskEarn);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
					// Span range is 3 to 5 here, covering "¥2". This branch leaves the arrow's
					// visibility as it was.
					spanTaskEarnString.setSpan(span, taskEarn.indexOf("奖") + 1, taskEarn.indexOf("2") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					((TextView)getView().findViewById(App.id("text_friend_invite_code"))).setText(null);
					((TextView)getView().findViewById(App.id("text_friend_invite_code"))).append(spanTaskEarnString);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Each branch looks the view up again and compares by identity, so a new clickable view
		// needs both a listener in onActivityCreated and a branch here.
		if(v == getView().findViewById(App.id("layout_body_phone")))
		{
			// The arrow is made INVISIBLE only when both phone and QQ/WeChat are bound, so its
			// visibility stands in for that state here.
			if(getView().findViewById(App.id("layout_body_phone_image")).getVisibility() != View.INVISIBLE)
			{
				// 用户
				ScreenUser user = UserManager.getInstance(getContext()).getUser();
				if(user != null)
				{
					String phoneNum = user.getAccount();
					String qq = user.getQqOpenId();
					String wx = user.getWxOpenId();
					boolean havePhone = phoneNum != null && !phoneNum.equals("");
					boolean haveQQOrWx = (qq != null && !qq.equals("")) || (wx != null && !wx.equals(""));
					// The binding test is repeated on the current user rather than trusted from
					// the view, since the user may have changed since the last refresh.
					if(havePhone && haveQQOrWx)
					{
						// 不做操作
					}
					else if(havePhone && !haveQQOrWx)
					{
						// 显示绑定QQ或微信，剪头显示 登录
						Intent intent = new Intent(getContext(), QQWXLoginActivity.class);
						getContext().startActivity(intent);
					}
					else if(haveQQOrWx && !havePhone)
					{
						// 显示绑定手机号，剪头显示 绑定
						Intent i = new Intent(getContext(), BindPhoneActivity.class);
						getContext().startActivity(i);
					}
					else if(!haveQQOrWx && !havePhone)
					{
						// 显示新用户，剪头显示 登录
						Intent intent = new Intent(getContext(), QQWXLoginActivity.class);
						// With nothing bound, the login screen gets a "jump" extra naming the
						// phone-binding screen as the next step.
						intent.putExtra("jump", "BindPhoneActivity");
						getContext().startActivity(intent);
					}
				}
			}
		}
		else if(v == getView().findViewById(App.id("layout_body_exchange")))
		{
			// 跳转交换记录
			Intent intent = new Intent(getContext(), ExchangeHistory.class);
			getContext().startActivity(intent);
		}
		else if(v == getView().findViewById(App.id("layout_body_invitation")))
		{
			// 用户
			ScreenUser user = UserManager.getInstance(getContext()).getUser();
			// Binding an inviter's code needs a phone account; without one only a short toast
			// appears.
			if(user == null || user.getAccount() == null || user.getAccount().equals(""))
			{
				CustomToastShow.showToast(getContext(), App.string("ssmm_userinfo_unlogin"), Toast.LENGTH_SHORT);
			}
			else
			{
				// The arrow is INVISIBLE once an inviter code is shown, so a second bind is not
				// offered.
				if(getView().findViewById(App.id("iamge_friend_invite_code")).getVisibility() != View.INVISIBLE)
				{
					// 跳转绑定邀请码
					Intent i = new Intent(getContext(), BindInvitationCodeActivity.class);
					getContext().startActivity(i);
				}
			}
		}
		else if(v == getView().findViewById(App.id("layout_body_notification")))
		{
			getView().findViewById(App.id("image_notification_red_point")).setVisibility(View.GONE);
			
			SharedPreferences spf = getContext().getSharedPreferences("spf_linghua_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putBoolean("spf_linghua_is_open_notification", true);
			// commit writes synchronously, so the flag is stored before the settings screen takes
			// the foreground.
			editor.commit();
			Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
			getContext().startActivity(intent);
			
			String appName = App.string("app_name");
			// The toast is shown right after startActivity and tells the user to tick the app and
			// press back.
			Toast.makeText(getContext(), "勾选" + appName + "后按返回键即可。", Toast.LENGTH_LONG).show();
		}
		else if(v == getView().findViewById(App.id("layout_body_brand")))
		{
			// Same one-time red-dot pattern as the notification row, using the brand flag.
			getView().findViewById(App.id("image_brand_red_point")).setVisibility(View.GONE);
			
			SharedPreferences spf = getContext().getSharedPreferences("spf_linghua_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putBoolean("spf_linghua_is_open_brand", true);
			editor.commit();
			
			// The tap is counted as an analytics event before the web page for the phone-matching
			// URL opens.
			MobclickAgent.onEvent(getContext(), "click_phone_match_count");
			Intent intent = new Intent(getContext(), WebActivity.class);
			intent.putExtra("showUri", DataConsts.getPhoneMatchUrl());
			getContext().startActivity(intent);
		}
		else if(v == getView().findViewById(App.id("layout_body_explain")))
		{
			Intent intent = new Intent(getContext(), CheatsHelp.class);
			getContext().startActivity(intent);
		}
		else if(v == getView().findViewById(App.id("layout_body_feedback")))
		{
			// 反馈
			Intent intent = new Intent(getContext(), LoginActivity.class);
			// 客服所需字段：用户ID，昵称，真实姓名(邀请码),电话，描述(创建时间,设备型号，软件版本，包名,应用名称），客服账号在
			// values -> strings
			// 可看到。
			ScreenUser user = UserManager.getInstance(getContext()).getUser();
			// With no user, the feedback screen is never opened, since its fields come from the
			// user.
			if(user == null)
			{
				return;
			}
			// Concatenating with "" turns each value into text; a null field becomes the text
			// "null".
			String userId = user.getUserId() + "";
			String nickName = user.getId() + "";
			String inviteCode = user.getFriendCode() + "";
			String phone = user.getAccount() + "";
			String version = SoftwareData.getVersionName(App.mContext);
			// The description joins creation time, upper-cased brand, version name, package name
			// and app name, separated by spaces.
			String description = user.getCreateTime() + "  " // 创建时间
					+ "机型:" + Build.BRAND.toUpperCase() + " " + "版本:" + " " + version + " " + "包名:" + " " + getContext().getPackageName() + " "
					+ "名称:" + " " + App.string("app_name");
			
			intent.putExtra("title", "问题反馈");
			intent.putExtra("message_from", userId);
			intent.putExtra("password", "PASSWORD_PLACEHOLDER");
			// The receiving account name is read from a string resource.
			intent.putExtra("userId", App.string("ease_customer_account"));// 客服账号
			intent.putExtra("message_to", "fankui"); // 意见反馈
			intent.putExtra("userNickname", nickName); // 昵称
			intent.putExtra("trueName", inviteCode);// 真实姓名
			intent.putExtra("phone", phone); // 电话
			intent.putExtra("description", description); // 描述
			getContext().startActivity(intent);
		}
		else if(v == getView().findViewById(App.id("ssmm_userinfo_image_settings")))
		{
			// 设置
			Intent i = new Intent(getContext(), SettingsActivity.class);
			getContext().startActivity(i);
		}
		else if(v == getView().findViewById(App.id("text_user_name")) || v == getView().findViewById(App.id("image_user_header")))
		{
			// 用户
			ScreenUser user = UserManager.getInstance(getContext()).getUser();
			if(user != null)
			{
				String phoneNum = user.getAccount();
				String qq = user.getQqOpenId();
				String wx = user.getWxOpenId();
				boolean havePhone = phoneNum != null && !phoneNum.equals("");
				boolean haveQQOrWx = (qq != null && !qq.equals("")) || (wx != null && !wx.equals(""));
				// A fully bound user is sent to edit the profile; every other case reuses the
				// binding routes from the phone row, without the arrow check.
				if(havePhone && haveQQOrWx)
				{
					{
						Intent intent = new Intent(getContext(), PerfectInfoActivity.class);
						// The extra key is spelled as it is, and the target screen reads it by
						// that exact name.
						intent.putExtra("fromMySlef", true);
						getContext().startActivity(intent);
					}
				}
				else if(havePhone && !haveQQOrWx)
				{
					Intent intent = new Intent(getContext(), QQWXLoginActivity.class);
					getContext().startActivity(intent);
				}
				else if(haveQQOrWx && !havePhone)
				{
					Intent i = new Intent(getContext(), BindPhoneActivity.class);
					getContext().startActivity(i);
				}
				else if(!haveQQOrWx && !havePhone)
				{
					Intent intent = new Intent(getContext(), QQWXLoginActivity.class);
					intent.putExtra("jump", "BindPhoneActivity");
					getContext().startActivity(intent);
				}
			}
		}
		else if(v == getView().findViewById(App.id("layout_top_code")))
		{
			Intent intent = new Intent(getContext(), InviteFriendActivity.class);
			getContext().startActivity(intent);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only this custom result code reloads the user; any other result just goes on to the
		// superclass.
		if(resultCode == DataConsts.ACTIVITY_MM_RESULT_CODE)
		{
			refreshUserInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroyView()
	{
		// Unregistering here means no broadcast can reach refreshUserInfo once the view it writes
		// to is gone.
		super.onDestroyView();
		// The receiver is unregistered after super.onDestroyView, using the context it was
		// registered on.
		getContext().unregisterReceiver(mBroadcastReceiver);
	}
}
