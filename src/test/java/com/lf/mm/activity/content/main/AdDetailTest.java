/*
 * Tests DaDetailActivity with ads from StubServer: the screen fills its fields from the ad JSON
 * found by "ad_id", and a tap on the bottom bar downloads the apk and starts an ACTION_VIEW Intent
 * on the saved file. Download progress and pause arrive as broadcasts keyed by the hash of the ad
 * key, and they change the download label. TaskJobs is reset in setUp before each test.
 */
package com.lf.mm.activity.content.main;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.control.ad.DaDetailActivity;
import com.lf.mm.control.ad.DetailsActivityContentView;
import com.lf.mm.control.ad.bean.AdDetailBean;
import com.lf.mm.control.task.TaskJobs;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad detail screen: the server's ad by its id, and its bottom button downloading the app and
 * opening the installer; without an id the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDetailTest {

	private Application mApp;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		TaskJobs.freshProcess();
	}

	private static String text(DaDetailActivity a, String id) {
		return ((TextView) a.findViewById(App.id(id))).getText().toString();
	}

	@Test
	public void showsTheAdAndDownloadsItsApp() throws Exception {
		// Without an "ad_id" extra, the screen finishes right after setup.
		assertTrue(Robolectric.buildActivity(DaDetailActivity.class).setup().get().isFinishing());

		JSONObject ad = StubServer.state().ads.getJSONObject(0);
		Intent intent = new Intent(mApp, DaDetailActivity.class).putExtra("ad_id", ad.getString("ad_key"));
		DaDetailActivity a = Robolectric.buildActivity(DaDetailActivity.class, intent).setup().get();
		// The content views appear asynchronously, so the test waits before reading the texts.
		Idle.until(() -> a.findViewById(App.id("ad_app_name")) != null);
		assertEquals(ad.getString("name"), text(a, "ad_app_title"));
		assertEquals(ad.getString("name"), text(a, "ad_app_name"));
		assertEquals(ad.getString("apk_url_size"), text(a, "ad_app_size"));
		assertEquals(ad.getString("info"), text(a, "ad_app_info"));

		String before = text(a, "ad_app_down");
		shadowOf(mApp).clearNextStartedActivities();
		a.findViewById(App.id("ad_bottom")).performClick();
		Idle.until(() -> shadowOf(mApp).peekNextStartedActivity() != null);
		Intent install = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		// The downloaded file must match the served apk byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/jizhang.apk").toPath()), Files.readAllBytes(apk.toPath())));
		Idle.settle(200);
		// After the tap, the download label differs from its text before.
		assertNotEquals(before, text(a, "ad_app_down"));
	}

	@Test
	public void anAdWithoutStatusAndSizedInKbShowsAndAPauseTakesThePercentAway() throws Exception {
		// A copy of the first ad with key "902", a size given in KB and both status fields
		// removed, appended to the server's ads.
		JSONObject ad = new JSONObject(StubServer.state().ads.getJSONObject(0).toString()).put("ad_key", "902")
				.put("apk_url_size", "850KB");
		ad.remove("status");
		ad.remove("ad_status");
		StubServer.state().ads.put(ad);
		Intent intent = new Intent(mApp, DaDetailActivity.class).putExtra("ad_id", "902");
		DaDetailActivity a = Robolectric.buildActivity(DaDetailActivity.class, intent).setup().get();
		Idle.until(() -> a.findViewById(App.id("ad_app_size")) != null);
		assertEquals("850KB", text(a, "ad_app_size"));
		// A separate content view is built straight from the bean and released at once; the
		// screen's own view keeps reacting to the broadcasts below.
		new DetailsActivityContentView(a, new AdDetailBean(ad)).release();

		// The id extra is "902".hashCode(), which matches the task id the screen listens for, so
		// progress 40 shows as "40%".
		mApp.sendBroadcast(new Intent("do.task.refresh").putExtra("id", "902".hashCode()).putExtra("progress", 40));
		Idle.until(() -> text(a, "ad_app_down").contains("40%"));
		mApp.sendBroadcast(new Intent("do.task.pause").putExtra("id", "902".hashCode()));
		// A pause for the same id takes the percentage out of the label.
		Idle.until(() -> !text(a, "ad_app_down").contains("40%"));
	}
}
