/*
 * Robolectric tests of loaders against StubServer. Each test waits for the loader's broadcast,
 * using receivers that listen registers and that collect every intent in a list. They check that a
 * failed ad load still echoes its ad_id, that a FenYeMapLoader pages, refreshes and keeps one list
 * per class id, and that message paging drops messages that are not web ones.
 */
package com.lf.controler.tools.download.helper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.mm.control.ad.tool.AdDataLoader;
import com.lf.mm.control.ad.tool.AdDataManager;
import com.lf.mm.control.msg.ActivityMsgBean;
import com.lf.mm.control.msg.MsgMapFenYeLoader;
import com.lf.mm.control.user.StartUpChainTest;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * What receivers rely on: a failed load still echoes its parameters; paged loads per class id.
 */
@RunWith(RobolectricTestRunner.class)
public class LoaderRulesTest {

	private Context mContext;

	@Before
	public void setUp() {
		StubServer.start();
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void failedLoadEchoesParams() {
		AdDataLoader loader = AdDataManager.getInstance(mContext).getAdLoader("h2-no-such-ad");
		List<Intent> got = listen(loader.getAction());
		loader.loadAd();
		Idle.until(() -> !got.isEmpty());
		// The load fails for an unknown ad id, yet the intent still carries the id, so a receiver
		// can tell which load it was.
		assertFalse(got.get(0).getBooleanExtra("baseloader_status", true));
		assertEquals("h2-no-such-ad", got.get(0).getStringExtra("ad_id"));
	}

	@Test
	public void fenYeMapLoaderPagesPerClassId() {
		Ads ads = new Ads(mContext, "page");
		List<Intent> got = listen(ads.getAction());
		// get returns the loader's live list for class id 1, which is empty before any load and
		// filled in place by later loads.
		List<String> list = ads.get("1");
		assertTrue(list.isEmpty());

		ads.loadResource("1");
		Idle.until(() -> got.size() == 1);
		assertTrue(got.get(0).getBooleanExtra("baseloader_status", false));
		// The class id comes back under the key that getClassIdKey names.
		assertEquals("1", got.get(0).getStringExtra("type"));
		assertTrue(ads.mTask.mUrl, ads.mTask.mUrl.contains("page=1&count=20"));
		int first = list.size();
		assertTrue(first > 0);

		ads.loadResource("1");
		Idle.until(() -> got.size() == 2);
		assertTrue(ads.mTask.mUrl, ads.mTask.mUrl.contains("page=2"));
		assertEquals(first, list.size());

		ads.refreshResource("1");
		Idle.until(() -> got.size() == 3);
		assertTrue(ads.mTask.mUrl, ads.mTask.mUrl.contains("page=1"));
		assertEquals(first, list.size());
		// A refresh goes back to page 1 and replaces the contents instead of appending to them,
		// and the list object stays the same one.
		assertSame(list, ads.get("1"));

		// A loader with no page name sends no page parameters. It shares the action, so its
		// broadcast arrives as the fourth intent on the receiver registered for ads.
		Ads whole = new Ads(mContext, null);
		whole.loadResource("1");
		Idle.until(() -> got.size() == 4);
		assertFalse(whole.mTask.mUrl, whole.mTask.mUrl.contains("page"));
	}

	@Test
	public void activityMessagesOfATypeArePagedAndOnlyWebOnesKept() throws Exception {
		String user = StartUpChainTest.login((Application) mContext).getUserId();
		// 20 older "activity" messages after the data file's three (one of those opens the app)
		JSONArray messages = StubServer.state().news.getJSONArray("messages");
		for (int i = 0; i < 20; i++) {
			messages.put(new JSONObject().put("id", "a" + i).put("type", "activity").put("title", "活动" + i)
					.put("content_up", "").put("image", "").put("content_down", "").put("jump_type", "web")
					.put("jump", "https://api.example/help/page.html?id=1").put("time", "2016-04-" + (30 - i) + " 10:00:00"));
		}
		MsgMapFenYeLoader loader = new MsgMapFenYeLoader(mContext, "activity");
		loader.init("activity");
		List<Intent> got = listen(loader.getAction());
		List<ActivityMsgBean> list = loader.get(user);
		loader.loadResource(user);
		Idle.until(() -> got.size() == 1);
		assertTrue(got.get(0).getBooleanExtra("baseloader_status", false));
		// The first page holds 20 raw messages, the data file's three and then a0 to a16. The one
		// that opens the app is dropped, leaving 19, which is why index 1 is 3 and index 18 is
		// a16.
		assertEquals(19, list.size());
		assertEquals("1", list.get(0).getId());
		assertEquals("3", list.get(1).getId());
		assertEquals("a16", list.get(18).getId());

		loader.loadResource(user);
		Idle.until(() -> got.size() == 2);
		// The second page adds a17 to a19, giving 22.
		assertEquals(22, list.size());
		assertEquals("a19", list.get(21).getId());
	}

	/**
	 * Registers a receiver for the action that appends each intent to the returned list; the
	 * receiver stays registered for the rest of the test.
	 */
	private List<Intent> listen(String action) {
		final List<Intent> got = new ArrayList<>();
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	/** Ad keys of one ad type from the ad list, paged when a page name is given. */
	static class Ads extends FenYeMapLoader<String> {

		private String mPageName;
		/**
		 * Kept from initDownloadTask so the tests can read the URL the loader built.
		 */
		DownloadCheckTask mTask;

		Ads(Context context, String pageName) {
			super(context);
			mPageName = pageName;
		}

		@Override
		protected String getClassIdKey() {
			// Key under which the class id is echoed in the broadcast, as the test reads it back.
			return "type";
		}

		@Override
		protected DownloadCheckTask initDownloadTask() {
			mTask = new DownloadCheckTask();
			mTask.mUrl = "https://api.example/money/getAdByAdId.json";
			return mTask;
		}

		@Override
		protected String getPageIndexNameOnWeb() {
			// Null turns paging off, and getPageCountNameOnWeb follows it, so neither a page nor a
			// count parameter is added.
			return mPageName;
		}

		@Override
		protected String getPageCountNameOnWeb() {
			return mPageName == null ? null : "count";
		}

		@Override
		public String onParseBean(JSONObject json) {
			return json.optString("ad_key");
		}
	}
}
