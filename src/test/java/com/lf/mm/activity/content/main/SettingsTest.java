/*
 * Builds SettingsActivity under Robolectric with StubServer answering and checks each settings row
 * by its effect. The lock-screen switch is read back from Settings and proved by sending
 * ACTION_SCREEN_OFF. The version row is followed through its dialog to the install intent. The
 * close-system-screen row is checked with and without a system package named
 * com.android.miui.guard. Each test sets mSettings before calling the helpers that read it.
 */
package com.lf.mm.activity.content.main;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.CloseSystemScreenActivity;
import com.lf.mm.activity.content.LockScreenActivity;
import com.lf.mm.activity.content.SettingsActivity;
import com.lf.mm.data.consts.DataConsts;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.settings.Settings;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: the lock-screen switch turns the lock screen off and on, the version row
 * checks the server for an update and installs it, and the other rows open their screens, with the
 * close-system-lock guide (plain and MIUI).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application mApp;
	/**
	 * Set at the start of each test; opened reads it, so opened must not run before the activity
	 * is built.
	 */
	private SettingsActivity mSettings;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Taps the row and returns the screen it opened last. */
	private Intent opened(String id) {
		// Only the first intent started after the click is returned; for a row that starts two
		// screens, the caller takes the second with getNextStartedActivity.
		shadowOf(mApp).clearNextStartedActivities();
		mSettings.findViewById(App.id(id)).performClick();
		return shadowOf(mApp).getNextStartedActivity();
	}

	/** Whether a screen-off now brings up the lock screen. */
	private boolean screenOffLocks() {
		shadowOf(mApp).clearNextStartedActivities();
		// The screen-off broadcast goes through the application, so the check covers whatever
		// receiver the app registered, not the settings screen itself.
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Idle.settle(200);
		Intent i = shadowOf(mApp).getNextStartedActivity();
		// False when nothing was started or when something other than LockScreenActivity was, so
		// an unrelated screen does not count as a lock.
		return i != null && LockScreenActivity.class.getName().equals(i.getComponent().getClassName());
	}

	private static String texts(View v) {
		// Joins every TextView under v depth first, each followed by "|". A row with a title and a
		// subtitle gives "title|subtitle|", and a view that is neither a TextView nor a ViewGroup
		// gives an empty string.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	private CloseSystemScreenActivity guide(Intent i) {
		// Fails the test unless the intent targets CloseSystemScreenActivity, then builds that
		// activity from the same intent.
		assertEquals(CloseSystemScreenActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(CloseSystemScreenActivity.class, i).setup().get();
	}

	private void installMiui() {
		PackageInfo miui = new PackageInfo();
		miui.packageName = "com.android.miui.guard";
		miui.applicationInfo = new ApplicationInfo();
		miui.applicationInfo.packageName = miui.packageName;
		// Marked FLAG_SYSTEM and installed in the shadow package manager; once installed it stays
		// for the rest of the test, so every later open takes the MIUI branch.
		miui.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(mApp.getPackageManager()).installPackage(miui);
	}

	@Test
	public void settingsRowsDoWhatTheySay() throws Exception {
		mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The switch starts on and each click flips the stored boolean; settle(200) lets the
		// change reach Settings before it is read.
		assertTrue(Settings.getInstance(mApp).getBooleanSettingValue("screen_switcher"));
		mSettings.findViewById(App.id("ssmm_settings_screen_switcher")).performClick();
		Idle.settle(200);
		assertFalse(Settings.getInstance(mApp).getBooleanSettingValue("screen_switcher"));
		// With the switch off a screen-off starts no lock screen, and once it is on again it must
		// start one, so both directions are proved by behaviour and not only by the stored value.
		assertFalse(screenOffLocks());
		mSettings.findViewById(App.id("ssmm_settings_screen_switcher")).performClick();
		Idle.settle(200);
		assertTrue(Settings.getInstance(mApp).getBooleanSettingValue("screen_switcher"));
		assertTrue(screenOffLocks());

		// the version row: the server has a newer version, taken it is downloaded and installed
		assertEquals("检查更新|当前版本:1.0  official|", texts(mSettings.findViewById(App.id("ssmm_settings_screen_version"))));
		// The expected version name and description come from StubServer's config update object,
		// so the dialog is compared with whatever the stub offers.
		JSONObject update = StubServer.state().config.getJSONObject("update");
		mSettings.findViewById(App.id("ssmm_settings_screen_version")).performClick();
		Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 " + update.getString("version_name"), shadowOf(dialog).getTitle().toString());
		assertEquals(update.getString("desc"), shadowOf(dialog).getMessage().toString());
		shadowOf(mApp).clearNextStartedActivities();
		// Accepting the dialog starts the download. The test waits first for the toast, then for a
		// started activity, because the install intent comes only after the download.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle.until(() -> "开始下载新版本".equals(ShadowToast.getTextOfLatestToast()));
		Idle.until(() -> shadowOf(mApp).peekNextStartedActivity() != null);
		Intent install = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent is ACTION_VIEW with the package-archive MIME type, and the file at
		// its data path must match the stub's full.apk byte for byte; that path is read relative
		// to the working directory.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/full.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath())));

		Intent match = opened("ssmm_settings_phone_match");
		assertEquals(WebActivity.class.getName(), match.getComponent().getClassName());
		assertEquals(DataConsts.getPhoneMatchUrl(), match.getStringExtra("showUri"));
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", opened("ssmm_settings_notification").getAction());
		// The notification row also shows a toast that names the app through the app_name string.
		assertEquals("勾选" + App.string("app_name") + "后按返回键即可。", ShadowToast.getTextOfLatestToast());

		// closing the system lock: its settings, then the guide on top
		CloseSystemScreenActivity plain = guide(opened("ssmm_settings_close_system_screen"));
		// The close-system-screen row starts two activities: first the guide, taken by opened,
		// then the password settings, taken here.
		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(mApp).getNextStartedActivity().getAction());
		assertEquals("选择：无/关闭", ((TextView) plain.findViewById(App.id("close_system_screen_text_message"))).getText().toString());
		TextView ok = (TextView) plain.findViewById(App.id("close_system_text_btn"));
		assertEquals("我懂了", ok.getText().toString());
		float density = mApp.getResources().getDisplayMetrics().density;
		// The window height is 150 dp turned into pixels with rounding: at density 1.5 that is
		// (int)(225 + 0.5) = 225. The MIUI guide uses 200 dp.
		assertEquals((int) (150 * density + 0.5f), plain.getWindow().getAttributes().height);
		ok.performClick();
		// Tapping 我懂了 finishes the guide.
		assertTrue(plain.isFinishing());
		// on MIUI (a system package of that name) developer settings and the taller MIUI guide
		installMiui();
		CloseSystemScreenActivity onMiui = guide(opened("ssmm_settings_close_system_screen"));
		assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", shadowOf(mApp).getNextStartedActivity().getAction());
		assertTrue(((TextView) onMiui.findViewById(App.id("close_system_screen_text_message"))).getText().toString().startsWith("第一步：开启开发者选项"));
		assertEquals((int) (200 * density + 0.5f), onMiui.getWindow().getAttributes().height);
		// Nothing was started after those two, so the MIUI branch opens exactly the guide and the
		// developer settings.
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	/**
	 * Native graphics gives the TextView a real layout, so its line count and text height are
	 * measured values.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void closeSystemGuideShowsItsWholeMessage() {
		mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// the plain guide, then the MIUI one: the message fits under the title, above 我懂了
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				// The second pass installs the MIUI package before opening, so the same check
				// covers the taller guide.
				installMiui();
			}
			CloseSystemScreenActivity guide = guide(opened("ssmm_settings_close_system_screen"));
			Idle.settle(100);
			TextView message = (TextView) guide.findViewById(App.id("close_system_screen_text_message"));
			assertTrue(message.getLineCount() > 0);
			// The laid-out text must be no taller than the view; a taller text would be clipped.
			assertTrue(message.getLayout().getHeight() <= message.getHeight());
		}
	}
}
