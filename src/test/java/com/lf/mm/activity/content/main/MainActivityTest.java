/*
 * Builds MainActivity under Robolectric with StubServer answering, and checks the tab bar, the
 * three fragments held by the pager, the log-in that puts a new user on the server, and the
 * balance figures on the home tab. Server-side figures are read through
 * IncomeDetailActivityTest.call, a request made outside the app, so the expected values come from
 * the server and not from the app's own state. A pull is simulated by setting the
 * SwipeRefreshLayout refreshing and calling HomeFragment.onRefresh directly. The test then waits
 * for the spinner to stop or for a toast.
 */
package com.lf.mm.activity.content.main;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.MainActivity;
import com.lf.mm.activity.content.View.ExchangeFragment;
import com.lf.mm.activity.content.View.HomeFragment;
import com.lf.mm.activity.content.View.UserInfoFragment;
import com.lf.mm.control.money.IncomeDetailActivityTest;
import com.lf.mm.control.user.UserManager;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: MainActivity with its three tabs, the start-up income request that creates the
 * device's user on the server, and the home tab's balance refreshed by a pull, or a refused pull;
 * tabs the pager lets go and makes again.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application mApp;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads a TextView's current text by resource name; it is used inside Idle.until lambdas, so
	 * it is called again and again while waiting.
	 */
	private static String text(MainActivity a, String id) {
		return ((TextView) a.findViewById(App.id(id))).getText().toString();
	}

	private JSONObject money(String userId) throws Exception {
		// Returns the data object of the server's history-money answer for the user; the tests
		// read its money and history_money members.
		return (JSONObject) IncomeDetailActivityTest.call("/money/getHistoryMoneyByUserId.json", "user_id=" + userId);
	}

	@Test
	public void startShowsTheTabsAndTheServersIncomeAndAPullRefreshesIt() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout bar = (LinearLayout) a.findViewById(App.id("base_tab_bar"));
		// Children 0, 1 and 2 of the bar are the three tab labels, and clicking one moves the
		// pager to the same index.
		assertEquals(3, bar.getChildCount());
		assertEquals("首页", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals("兑换", ((TextView) bar.getChildAt(1)).getText().toString());
		assertEquals("我的", ((TextView) bar.getChildAt(2)).getText().toString());
		ViewPager pager = a.getViewPager();
		assertEquals(0, pager.getCurrentItem());
		// Fragment order in the manager matches pager order: home 0, exchange 1, account 2. Later
		// steps rely on index 0 being HomeFragment.
		assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
		assertTrue(a.getSupportFragmentManager().getFragments().get(1) instanceof ExchangeFragment);
		assertTrue(a.getSupportFragmentManager().getFragments().get(2) instanceof UserInfoFragment);
		bar.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		bar.getChildAt(0).performClick();

		// the start-up request logs the device in (a new user on the server) and shows its income
		Idle.until(() -> UserManager.getInstance(mApp).getUser() != null && !text(a, "text_cur_balance").startsWith("--"));
		// The user id comes from the app's UserManager after log-in; StubServer must hold a record
		// for it, which shows the log-in created the user there.
		String user = UserManager.getInstance(mApp).getUser().getUserId();
		assertNotNull(StubServer.state().user(user));
		// The shown balance is parsed as a double and compared with the server's money within
		// 0.001, so text such as 1.50 still matches 1.5.
		assertEquals(money(user).getDouble("money"), Double.parseDouble(text(a, "text_cur_balance")), 0.001);

		// income credited on the server (an offer wall's report) shows after a pull
		IncomeDetailActivityTest.call("/money/addIncome.json", "user_id=" + user
				+ "&platform=dow&value=1.5&package_name=com.example.wall&task_type=1&title=wall");
		// The server balance reads exactly 1.5 after this credit, so the new user started at 0;
		// the home tab keeps the old figure until a pull.
		assertEquals(1.5, money(user).getDouble("money"), 0.001);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(App.id("home_swipe"));
		// The spinner is set by hand because onRefresh is called directly, not through a swipe
		// gesture; isRefreshing turning false then shows the fragment handled the answer.
		swipe.setRefreshing(true);
		((HomeFragment) a.getSupportFragmentManager().getFragments().get(0)).onRefresh();
		Idle.until(() -> !swipe.isRefreshing());
		assertEquals(1.5, Double.parseDouble(text(a, "text_cur_balance")), 0.001);
		// Total income is checked against history_money, read from the server after the pull.
		assertEquals(money(user).getDouble("history_money"), Double.parseDouble(text(a, "text_all_income")), 0.001);

		// a pull the server refuses (it no longer knows the user) says so and stops the spinner
		StubServer.state().users.remove(StubServer.state().user(user));
		swipe.setRefreshing(true);
		((HomeFragment) a.getSupportFragmentManager().getFragments().get(0)).onRefresh();
		Idle.until(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the spinner is stopped and the balance keeps the last good figure,
		// 1.5, instead of being cleared.
		assertFalse(swipe.isRefreshing());
		assertEquals(1.5, Double.parseDouble(text(a, "text_cur_balance")), 0.001);
	}

	@Test
	public void tabsLetGoByThePagerTakeNoBroadcastsTillTheyAreShownAgain() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Idle.until(() -> UserManager.getInstance(mApp).getUser() != null && !text(a, "text_cur_balance").startsWith("--"));
		String balance = text(a, "text_cur_balance");
		// a pager that keeps fewer pages lets the home tab go, then the account tab
		ViewPager pager = a.getViewPager();
		// With a limit of 1 only the current page and its neighbours are kept. Selecting page 2
		// releases the home tab, and returning to 0 releases the account tab.
		pager.setOffscreenPageLimit(1);
		pager.setCurrentItem(2, false);
		// The refresh broadcast is sent while the home tab is gone; Idle.settle gives any receiver
		// time to run before the next step.
		mApp.sendBroadcast(new Intent("com.lf.linghua.user.data.refresh"));
		Idle.settle(300);
		pager.setCurrentItem(0, false);
		mApp.sendBroadcast(new Intent("com.lf.linghua.user.data.refresh"));
		Idle.settle(300);
		// The balance text is the same after both broadcasts, with the home tab made again by the
		// pager.
		assertEquals(balance, text(a, "text_cur_balance"));
	}
}
