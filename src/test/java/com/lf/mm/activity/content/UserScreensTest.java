/*
 * Drives the user account screens through Robolectric against StubServer, checking both the
 * server's record of the user and what UserManager keeps in the app. setUp starts the stub, resets
 * the process and logs a device user in, so every test starts from one known account id. The tests
 * find fields by resource name through App.id, type, click, and then wait with Idle.until for a
 * toast, a finishing activity or a change on the server. onServer reads the device user back from
 * the stub. givenPhoneUser puts a second account straight into the stub's user list, so that login
 * and recovery have an account to take over.
 */
package com.lf.mm.activity.content;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.view.tools.wheel.view.TimePickerView;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The user's screens: phone login, bind a phone with an SMS code, QQ/WeChat login, bind an
 * inviter's code and perfect the profile, each through its own buttons and the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	private Application mApp;
	/**
	 * The user from the setUp login; bindInvitersCode uses its friend code as the code the user
	 * may not enter for itself.
	 */
	private ScreenUser mUser;
	/** The device user's id (the kept user object changes when the account is switched). */
	private String mUserId;

	@Before
	public void setUp() {
		// The order matters: the server starts first, then the process is reset, then the login
		// runs, and every test reads back the id of that login.
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		StartUpChainTest.freshProcess();
		mUser = StartUpChainTest.login(mApp);
		mUserId = mUser.getUserId();
	}

	/**
	 * Looks the user up by the id saved in setUp, not through UserManager, so it still finds the
	 * device user after a login has switched the app to another account.
	 */
	private JSONObject onServer() {
		return StubServer.state().user(mUserId);
	}

	private static void click(Activity a, String id) {
		a.findViewById(App.id(id)).performClick();
	}

	private static EditText edit(Activity a, String id) {
		return (EditText) a.findViewById(App.id(id));
	}

	/**
	 * ShadowToast keeps only the latest toast, so this waits until that toast has exactly this
	 * text; a later toast would hide the one being awaited.
	 */
	private static void untilToast(String text) {
		Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void phoneLogin() throws Exception {
		UserLogin a = Robolectric.buildActivity(UserLogin.class).setup().get();
		EditText phone = edit(a, "login_edittext_phone");
		// Letters are refused: a toast explains why and the field is emptied.
		phone.setText("abc");
		assertEquals("手机号只能输入数字", ShadowToast.getTextOfLatestToast());
		assertEquals("", phone.getText().toString());
		// a paste that runs past 11 digits is refused and the number typed so far kept
		phone.setText("1380013");
		phone.setSelection(7);
		// Inserting 5 digits after the 7 already typed would make 12, one more than 11, so the
		// whole insert is dropped rather than cut short.
		phone.getText().insert(7, "88888");
		assertEquals("1380013", phone.getText().toString());
		phone.setText("");
		// Pressing the button with an empty field only prompts for a phone and sends nothing.
		click(a, "login_btn_sure");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		// clicks within 3 s are ignored, so each try is on a new screen
		a = loginWith("13911112222");
		// The progress dialog is up while the request runs; the stub has no account with this
		// phone, so the dialog closes with the not-registered toast and the screen stays open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		untilToast("该手机号未注册");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());

		// the account that bound this phone is taken over
		String other = givenPhoneUser("13911112222", "911112");
		a = loginWith("13911112222");
		Idle.until(a::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the login the app holds the seeded account and not mUserId, and its account field
		// is the phone.
		assertEquals(other, UserManager.getInstance(mApp).getUser().getUserId());
		assertEquals("13911112222", UserManager.getInstance(mApp).getUser().getAccount());
	}

	/**
	 * A new UserLogin is built for every try because clicks within 3 s on one screen are ignored;
	 * the password is always abc123 and only the phone changes.
	 */
	private static UserLogin loginWith(String phone) {
		UserLogin a = Robolectric.buildActivity(UserLogin.class).setup().get();
		edit(a, "login_edittext_phone").setText(phone);
		edit(a, "login_edittext_password").setText("abc123");
		click(a, "login_btn_sure");
		return a;
	}

	@Test
	public void bindPhoneWithSmsCode() throws Exception {
		BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		edit(a, "bind_phone_edittext_phone").setText("13800138000");
		click(a, "bind_phone_btn_code");
		// Asking for a code disables the code button at once, before the stub has answered.
		assertFalse(a.findViewById(App.id("bind_phone_btn_code")).isEnabled());
		// The stub records the code it sent under the phone number, and the test reads it from
		// there, as a user would read the SMS.
		Idle.until(() -> smsCode("13800138000") != null);

		// A leading 0 makes the code one digit too long, so it never matches: the bind is refused,
		// the phone stays empty on the server and the screen stays open.
		edit(a, "bind_phone_edittext_code").setText("0" + smsCode("13800138000"));
		click(a, "bind_phone_btn_sure");
		untilToast("验证码错误");
		assertEquals("", onServer().optString("phone"));
		assertFalse(a.isFinishing());

		edit(a, "bind_phone_edittext_code").setText(smsCode("13800138000"));
		click(a, "bind_phone_btn_sure");
		Idle.until(a::isFinishing);
		// A correct code binds the phone to the device user on the server and in the app, and the
		// kept user is no longer anonymous.
		assertEquals("13800138000", onServer().getString("phone"));
		assertEquals("13800138000", UserManager.getInstance(mApp).getUser().getAccount());
		assertFalse(UserManager.getInstance(mApp).getUser().isAnonymous());
	}

	@Test
	public void recoverTheAccountOfABoundPhone() throws Exception {
		String other = givenPhoneUser("13600001111", "600001");
		// With the bind_phone_statue extra the same screen does account recovery; the title check
		// shows that the mode switched.
		Intent i = new Intent(mApp, BindPhoneActivity.class).putExtra("bind_phone_statue", true);
		BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class, i).setup().get();
		assertEquals("找回账号", ((TextView) a.findViewById(App.id("bind_phone_title"))).getText().toString());
		edit(a, "bind_phone_edittext_phone").setText("13600001111");
		click(a, "bind_phone_btn_code");
		Idle.until(() -> smsCode("13600001111") != null);
		edit(a, "bind_phone_edittext_code").setText(smsCode("13600001111"));
		click(a, "bind_phone_btn_sure");
		Idle.until(a::isFinishing);
		// Recovery moves the app to the account that owns the phone and leaves the device user's
		// own phone empty on the server.
		assertEquals(other, UserManager.getInstance(mApp).getUser().getUserId());
		assertEquals("", onServer().optString("phone"));
	}

	@Test
	public void qqAndWeChatLogin() throws Exception {
		QQWXLoginActivity a = Robolectric.buildActivity(QQWXLoginActivity.class).setup().get();
		// This first click on the check box leaves it in a state where the QQ tap is refused:
		// after 500 ms the screen is still open and nothing was bound.
		click(a, "login_tenxun_check");
		click(a, "login_tenxun_linear_qq");
		Idle.settle(500);
		assertFalse(a.isFinishing());
		assertEquals("", onServer().optString("qq_app_id"));

		// A second click on the box lets the same QQ tap go through.
		click(a, "login_tenxun_check");
		click(a, "login_tenxun_linear_qq");
		Idle.until(a::isFinishing);
		// The QQ open id is stored on the device user on the server and copied into the kept user.
		assertEquals("5A0B1C2D3E4F5A6B7C8D9E0F1A2B3C4D", onServer().getString("qq_app_id"));
		assertEquals("5A0B1C2D3E4F5A6B7C8D9E0F1A2B3C4D", UserManager.getInstance(mApp).getUser().getQqOpenId());

		// WeChat on a fresh screen needs no click on the box; the user id stays mUserId, so the
		// WeChat id is bound to the same account and the app does not switch accounts.
		a = Robolectric.buildActivity(QQWXLoginActivity.class).setup().get();
		click(a, "login_tenxun_linear_weixin");
		Idle.until(a::isFinishing);
		assertEquals("oStandInWeixinOpenid0001", onServer().getString("wechat_app_id"));
		assertEquals(mUserId, UserManager.getInstance(mApp).getUser().getUserId());
	}

	@Test
	public void bindInvitersCode() throws Exception {
		// Seeds another account and reads its friend code from the stub; this is the code the
		// device user may bind as its inviter.
		String inviter = StubServer.state().user(givenPhoneUser("13700001111", "700001")).getString("friend_code");
		BindInvitationCodeActivity a = Robolectric.buildActivity(BindInvitationCodeActivity.class).setup().get();
		edit(a, "bind_invitation_edittext_code").setText(mUser.getFriendCode());
		click(a, "bind_invitation_btn_sure");
		// The user's own friend code is refused with a toast, and no invitation code reaches the
		// server.
		untilToast("不能填写自己的邀请码");
		assertEquals("", onServer().optString("invitation_code"));

		edit(a, "bind_invitation_edittext_code").setText(inviter);
		click(a, "bind_invitation_btn_sure");
		Idle.until(a::isFinishing);
		assertEquals(inviter, onServer().getString("invitation_code"));
		// A valid inviter code is saved on the server and in the kept user, and the screen closes.
		assertEquals(inviter, UserManager.getInstance(mApp).getUser().getInvitationCode());
	}

	@Test
	public void perfectTheProfile() throws Exception {
		// This screen is opened with the fromMySlef extra set; the next test opens it without the
		// extra and fills the invitation field as well.
		Intent i = new Intent(mApp, PerfectInfoActivity.class).putExtra("fromMySlef", true);
		PerfectInfoActivity a = Robolectric.buildActivity(PerfectInfoActivity.class, i).setup().get();
		edit(a, "edittext_username_code").setText("小明");
		click(a, "image_check_woman");
		TimePickerView picker = (TimePickerView) a.findViewById(App.id("time_pick_view"));
		// Picking the woman box is sent as sex 1, and the birthday sent must equal whatever text
		// the picker gives, so the test does not rely on the picker's date format.
		picker.updateTime(1990, 5, 6);
		click(a, "layout_btn_sure");
		Idle.until(a::isFinishing);
		assertEquals("小明", onServer().getString("name"));
		assertEquals(1, onServer().getInt("sex"));
		assertEquals(picker.getTime(), onServer().getString("birthday"));
	}

	@Test
	public void aRefusedInvitersCodeStopsTheProfileSubmit() throws Exception {
		PerfectInfoActivity a = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
		edit(a, "edittext_username_code").setText("小红");
		// Without the extra the invitation field is sent with the profile; the code 000000 is
		// refused, and that refusal stops the whole submit, so the name is not saved either.
		edit(a, "edittext_invitation_code").setText("000000");
		click(a, "layout_btn_sure");
		untilToast("提交失败");
		assertFalse(a.isFinishing());
		assertEquals("", onServer().optString("name"));
	}

	/** The SMS code the replacement sent to a phone, or null. */
	private static String smsCode(String phone) {
		// The stub's codes map is keyed by phone; it holds null until a code has been asked for
		// that phone.
		return StubServer.state().codes.get(phone);
	}

	/** A user of another device who bound this phone; returns its id. */
	private static String givenPhoneUser(String phone, String friendCode) throws Exception {
		// The id comes from the phone, for example phone13911112222, so each seeded phone gives
		// its own known id; it is used both as user_id and as id, and the empty invitation_code
		// means no inviter is bound.
		String id = "phone" + phone;
		StubServer.state().users.add(new JSONObject().put("user_id", id).put("id", id).put("phone", phone)
				.put("friend_code", friendCode).put("invitation_code", "").put("create_time", "2016-01-01 00:00:00"));
		return id;
	}
}
