/*
 * Drives the news page of LockScreenActivity, which is built through an ActivityController and
 * swiped to page 0 of the outer pager; the controller is kept so a test can recreate the activity.
 * Lists are read through Information1Adapter, whose last row reports load state, so item counts
 * subtract it. The helpers openNews, news and pull wrap building the activity, finding the first
 * group's list and making a pull-to-refresh gesture. Tests change the shared StubServer news or
 * the JVM proxy properties only inside try blocks whose finally puts them back.
 */
package com.lf.moneylock;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.InformationWebActivity;
import com.lf.mm.activity.content.LockScreenActivity;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationManager;
import com.lf.moneylock.infomation.platform.Juhe;
import com.lf.moneylock.infomation.platform.Sina;
import com.lf.moneylock.infomation.platform.Zaker;
import com.lf.moneylock.lockscreen.view.Information1Adapter;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.swiperefresh.SuperSwipeRefreshLayout;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News page of the lock screen: group tabs from the asset, each list loaded from the platforms
 * through the replacement, pull to refresh, load more, a tap opens the article in the platform's
 * web activity, and a failed load shows its failure row.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {

	private ActivityController<LockScreenActivity> mController;
	private LockScreenActivity mActivity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Reuses the lock screen reset, which also clears the start-up chain singletons, so each
		// test gets new managers bound to its own application.
		LockScreenTest.freshProcess();
	}

	/** The lock screen swiped to its news page; returns the first group's list. */
	private ListView openNews() {
		mController = Robolectric.buildActivity(LockScreenActivity.class).setup();
		return news();
	}

	/** The lock screen as it is, swiped to its news page; returns the first group's list. */
	private ListView news() {
		// Read from the controller every time, since recreate puts a new activity behind it.
		mActivity = mController.get();
		((ViewPager) mActivity.findViewById(App.id("lockscreen_viewpager"))).setCurrentItem(0);
		Idle.settle(200);
		ViewPager pages = (ViewPager) mActivity.findViewById(App.id("informaiton_viewpager"));
		// The inner pager builds its pages after layout, so the test waits for both its adapter
		// and a first child.
		Idle.until(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
		return (ListView) pages.getChildAt(0).findViewById(App.id("informaiton_list_information"));
	}

	private Information1Adapter adapter(ListView list) {
		return (Information1Adapter) list.getAdapter();
	}

	/** Items only; the adapter's last row is its load-state row. */
	private int items(ListView list) {
		// With nothing loaded the adapter holds only the load-state row, so this returns 0.
		return adapter(list).getCount() - 1;
	}

	@Test
	public void groupsListsMoreRefreshAndOpen() throws Exception {
		// More headlines than one Zaker page holds, older than the data file's.
		JSONArray articles = StubServer.state().news.getJSONArray("articles");
		int kept = articles.length();
		for (int i = 1; i <= 25; i++) {
			articles.put(new JSONObject().put("id", "more_" + i).put("group", "3").put("time", 1400000000 - i * 3600)
					.put("title", "旧闻 " + i).put("pic", "").put("content", "旧闻内容"));
		}
		try {
			moreRefreshAndOpen();
		} finally {
			while (articles.length() > kept) {
				articles.remove(kept);
			}
		}
	}

	private void moreRefreshAndOpen() {
		ListView list = openNews();
		GridView groups = (GridView) mActivity.findViewById(App.id("information_grid_group"));
		// Five group tabs come from the asset; the first one shows the headline group and starts
		// checked.
		assertEquals(5, groups.getAdapter().getCount());
		assertEquals("头条", ((TextView) groups.getChildAt(0)).getText().toString());
		assertTrue(groups.isItemChecked(0));

		Idle.until(() -> items(list) > 0);

		// Load more: the load-state row at the end asks for the next page.
		int first = items(list);
		list.setSelection(adapter(list).getCount() - 1);
		Idle.until(() -> items(list) > first);
		int more = items(list);

		// A tap opens the article in its platform's web activity: Zaker's own, Sina's and Juhe's
		// the common one.
		String[][] pages = { { Zaker.class.getName(), InformationWebActivity.class.getName() },
				{ Sina.class.getName(), WebActivity.class.getName() }, { Juhe.class.getName(), WebActivity.class.getName() } };
		for (String[] platform : pages) {
			int position = 0;
			// Finds the first row whose platform id equals this platform's class name.
			while (!platform[0].equals(adapter(list).getItem(position).mPlatformID)) {
				position++;
			}
			list.setSelection(position);
			Idle.settle(200);
			// getChildAt counts only visible rows, so the position is made relative to the first
			// visible one: position 12 with first visible 10 is child 2.
			list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
			Intent started = shadowOf(mActivity).getNextStartedActivity();
			assertNotNull(started);
			assertEquals(platform[1], started.getComponent().getClassName());
			// The article opens by its url, which is passed in the showUri extra.
			assertEquals(adapter(list).getItem(position).mUrl, started.getStringExtra("showUri"));
		}

		// Pull to refresh from the top: the list starts again from the first page.
		pull(list);
		// Having fewer rows than after load more shows that the refresh replaced the list rather
		// than adding to it.
		assertTrue(items(list) < more);
	}

	/** Pulls the list down from its top and lets go; returns when the refresh has answered. */
	private void pull(ListView list) {
		list.setSelection(0);
		Idle.settle(200);
		SuperSwipeRefreshLayout swipe = (SuperSwipeRefreshLayout) list.getParent();
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 20, 0));
		// Ten moves from y 40 to y 400 in steps of 40, each 40 ms apart in event time, then a
		// release at 400.
		for (int y = 40; y <= 400; y += 40) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 160, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 160, 400, 0));
		// Waits first for the refresh to start, so the second wait cannot pass on the state from
		// before the pull.
		Idle.until(swipe::isRefreshing);
		Idle.until(() -> !swipe.isRefreshing() && items(list) > 0);
	}

	/** Whether the list has a row of the platform, with the title unless that is null. */
	private boolean shows(ListView list, Class<?> platform, String title) {
		for (int i = 0; i < items(list); i++) {
			Information item = adapter(list).getItem(i);
			if (platform.getName().equals(item.mPlatformID) && (title == null || title.equals(item.mTitle))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pullReloadsSinaBesideZakerAndJuhe() throws Exception {
		// The first stub article; its title is changed on the server and put back in finally.
		JSONObject headline = StubServer.state().news.getJSONArray("articles").getJSONObject(0);
		String title = headline.getString("title");
		try {
			ListView list = openNews();
			// The first load must show the old title before it changes, so the later match can
			// only come from the refresh.
			Idle.until(() -> shows(list, Sina.class, title));
			headline.put("title", "地铁新线开通首日客流破十万");
			pull(list);
			Idle.until(() -> shows(list, Sina.class, "地铁新线开通首日客流破十万") && shows(list, Zaker.class, null)
					&& shows(list, Juhe.class, null));
		} finally {
			headline.put("title", title);
		}
	}

	@Test
	public void shortGroupNameAndRecreate() {
		openNews();
		// A group named with one character shows it whole on its tab.
		GridView groups = (GridView) mActivity.findViewById(App.id("information_grid_group"));
		// Renames the group in the manager's list directly; notifyDataSetChanged makes the grid
		// rebind its tabs.
		InformationManager.getInstance(mActivity).getGroups().get(0).setName("图");
		((BaseAdapter) groups.getAdapter()).notifyDataSetChanged();
		Idle.until(() -> "图".equals(((TextView) groups.getChildAt(0)).getText().toString()));

		// Recreated, as when turned, the lock screen holds its two pages; the news lists stay in
		// the news page and show the news again.
		mController.recreate();
		ListView list = news();
		Idle.until(() -> items(list) > 0);
		// The fragment manager holds exactly two fragments after recreate, one for each page.
		assertEquals(2, mActivity.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void failedLoadShowsFailureRow() throws Exception {
		// The feeds are plain http: a dead proxy makes every feed request fail.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			ListView list = openNews();
			Idle.until(() -> {
				View last = list.getChildAt(list.getChildCount() - 1);
				return last instanceof TextView && "加载失败，点击重试".equals(((TextView) last).getText().toString());
			});
			// The failure row is the only row: no items were loaded.
			assertEquals(0, items(list));
		} finally {
			// Clears the proxy properties even on failure, since they are JVM-wide and would break
			// later tests.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
