/*
 * Takes the account page of MainActivity's pager through a new user's steps: empty name and reward
 * hints, then a QQ login, then a phone bind, checking the page after each, and finally the Intent
 * that each row starts. view() finds ids under the pager's third child, and opened() clears the
 * application's started-activity queue before a click, so a null result means the click started
 * nothing. Screens reached are built by hand from their recorded Intents, and their effects are
 * read back on the account page.
 */
package com.lf.mm.activity.content.main;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.LoginActivity;
import com.lf.app.App;
import com.lf.mm.activity.content.BindInvitationCodeActivity;
import com.lf.mm.activity.content.BindPhoneActivity;
import com.lf.mm.activity.content.CheatsHelp;
import com.lf.mm.activity.content.InviteFriendActivity;
import com.lf.mm.activity.content.MainActivity;
import com.lf.mm.activity.content.PerfectInfoActivity;
import com.lf.mm.activity.content.QQWXLoginActivity;
import com.lf.mm.activity.content.SettingsActivity;
import com.lf.mm.activity.content.exchange.ExchangeHistory;
import com.lf.mm.control.user.UserManager;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.SimpleBitmapManager;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account tab: name, avatar, phone or QQ/WeChat state and friend code as the user changes, each
 * row opening its screen, and the help list it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	private Application mApp;
	/**
	 * Set inside the test; view() and text() need it.
	 */
	private MainActivity mMain;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	private View view(String id) {
		// The pager's third child view holds the account page.
		return mMain.getViewPager().getChildAt(2).findViewById(App.id(id));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Taps the row and returns the screen it opened, or null. */
	private Intent opened(String id) {
		// Clearing first keeps an earlier start from being taken as this click's result.
		shadowOf(mApp).clearNextStartedActivities();
		view(id).performClick();
		return shadowOf(mApp).getNextStartedActivity();
	}

	private static String className(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void accountShowsTheUserAndEachRowOpensItsScreen() throws Exception {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The friend code is filled in once the user has loaded, so the checks below see loaded
		// data.
		Idle.until(() -> !text("text_invite_code").isEmpty());
		String userId = UserManager.getInstance(mApp).getUser().getUserId();
		JSONObject onServer = StubServer.state().user(userId);
		assertEquals(onServer.getString("friend_code"), text("text_invite_code"));
		assertEquals("", text("text_user_name"));
		assertEquals("新用户奖¥2", text("layout_body_phone_text"));
		assertEquals("拜师奖¥2", text("text_friend_invite_code"));

		// without a phone the inviter's code cannot be bound
		assertNull(opened("layout_body_invitation"));
		assertEquals("请先用手机号登录", ShadowToast.getTextOfLatestToast());

		// a new user logs in with QQ, then binds a phone
		Intent login = opened("layout_body_phone");
		assertEquals(QQWXLoginActivity.class.getName(), className(login));
		QQWXLoginActivity qq = Robolectric.buildActivity(QQWXLoginActivity.class, login).setup().get();
		qq.findViewById(App.id("login_tenxun_linear_qq")).performClick();
		// The QQ login screen finishes itself and starts the phone-binding screen, which is read
		// from the application's queue below.
		Idle.until(qq::isFinishing);
		Intent bind = shadowOf(mApp).getNextStartedActivity();
		assertEquals(BindPhoneActivity.class.getName(), className(bind));
		assertEquals("QQ测试用户", text("text_user_name"));
		assertEquals("绑定手机号奖¥2", text("layout_body_phone_text"));
		// the avatar shows the picture of the user's icon address
		String icon = StubServer.state().user(userId).getString("icon_url");
		assertEquals(icon, UserManager.getInstance(mApp).getUser().getUserHeadUrl());
		// The avatar is set asynchronously, so the test waits for the drawable.
		Idle.until(() -> ((ImageView) view("image_user_header")).getDrawable() != null);
		Bitmap[] loaded = new Bitmap[1];
		// The same address is loaded through SimpleBitmapManager, and the two bitmaps are compared
		// by their shadow descriptions.
		SimpleBitmapManager.getInstance().getBitmap(mApp, icon, (b, url) -> loaded[0] = b);
		Bitmap shown = ((BitmapDrawable) ((ImageView) view("image_user_header")).getDrawable()).getBitmap();
		assertEquals(shadowOf(loaded[0]).getDescription(), shadowOf(shown).getDescription());
		// While no phone is bound, tapping the name also leads to phone binding.
		assertEquals(BindPhoneActivity.class.getName(), className(opened("text_user_name")));

		BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
		((EditText) phone.findViewById(App.id("bind_phone_edittext_phone"))).setText("13612345678");
		phone.findViewById(App.id("bind_phone_btn_code")).performClick();
		// Waits until StubServer has recorded a code for the number, then types that code in.
		Idle.until(() -> StubServer.state().codes.get("13612345678") != null);
		((EditText) phone.findViewById(App.id("bind_phone_edittext_code"))).setText(StubServer.state().codes.get("13612345678"));
		phone.findViewById(App.id("bind_phone_btn_sure")).performClick();
		Idle.until(phone::isFinishing);
		assertEquals("13612345678", text("layout_body_phone_text"));
		assertEquals(View.INVISIBLE, view("layout_body_phone_image").getVisibility());
		// Once a phone is bound, its arrow is hidden and the phone row no longer starts anything.
		assertNull(opened("layout_body_phone"));
		Intent profile = opened("image_user_header");
		assertEquals(PerfectInfoActivity.class.getName(), className(profile));
		// The profile screen is opened with the "fromMySlef" flag set.
		assertTrue(profile.getBooleanExtra("fromMySlef", false));
		assertEquals(BindInvitationCodeActivity.class.getName(), className(opened("layout_body_invitation")));

		assertEquals(ExchangeHistory.class.getName(), className(opened("layout_body_exchange")));
		assertEquals(SettingsActivity.class.getName(), className(opened("ssmm_userinfo_image_settings")));
		assertEquals(InviteFriendActivity.class.getName(), className(opened("layout_top_code")));
		Intent feedback = opened("layout_body_feedback");
		// Feedback goes to the helpdesk LoginActivity with a fixed recipient, the user id and the
		// bound phone as extras.
		assertEquals(LoginActivity.class.getName(), className(feedback));
		assertEquals("fankui", feedback.getStringExtra("message_to"));
		assertEquals(userId, feedback.getStringExtra("message_from"));
		assertEquals("13612345678", feedback.getStringExtra("phone"));
		Intent brand = opened("layout_body_brand");
		assertEquals(WebActivity.class.getName(), className(brand));
		assertTrue(brand.getStringExtra("showUri").startsWith("http://api.example/HtmlGetByPh.json?"));
		// After the brand page has been opened, its red dot is gone.
		assertEquals(View.GONE, view("image_brand_red_point").getVisibility());
		// The notification row opens the system notification-listener settings and toasts how to
		// return.
		assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
				opened("layout_body_notification").getAction());
		assertEquals("勾选" + App.string("app_name") + "后按返回键即可。", ShadowToast.getTextOfLatestToast());

		// the help list: its items open their pages
		Intent help = opened("layout_body_explain");
		assertEquals(CheatsHelp.class.getName(), className(help));
		CheatsHelp cheats = Robolectric.buildActivity(CheatsHelp.class, help).setup().get();
		ListView list = (ListView) cheats.findViewById(App.id("exchange_cheats_list_help"));
		// The titles array is looked up by name with getIdentifier.
		String[] titles = mApp.getResources().getStringArray(
				mApp.getResources().getIdentifier("help_titles", "array", mApp.getPackageName()));
		assertEquals(titles.length, list.getAdapter().getCount());
		// Item 2's view is built straight from the adapter so its title can be read and passed to
		// performItemClick.
		View item = list.getAdapter().getView(2, null, list);
		assertEquals(titles[2], ((TextView) item.findViewById(App.id("item_help_title"))).getText().toString());
		shadowOf(mApp).clearNextStartedActivities();
		list.performItemClick(item, 2, 2);
		Intent page = shadowOf(mApp).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), className(page));
		assertEquals(titles[2], page.getStringExtra("title"));
		assertNotNull(page.getStringExtra("showUri"));
	}
}
