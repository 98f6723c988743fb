/*
 * Checks the ranking screen against StubServer's top list and the home screen teaser that leads to
 * it. setUp gives the logged-in user a registered phone, an avatar, income and one invited friend,
 * so the income and popularity boards have a row for this user. The first test opens
 * RankingListActivity on board 1 and compares each board's list, found by its adapter class, with
 * the server's getTopList answer. The second test retries the teaser's top-list request until the
 * teaser shows, then follows its click into the ranking screen on the same page.
 */
package com.lf.mm.control.toplist;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.MainActivity;
import com.lf.mm.activity.content.RankingListActivity;
import com.lf.mm.activity.content.adapter.RankListExchangeAdapter;
import com.lf.mm.activity.content.adapter.RankListIncomeAdapter;
import com.lf.mm.activity.content.adapter.RankListPopularAdapter;
import com.lf.mm.control.money.IncomeDetailActivityTest;
import com.lf.mm.control.user.InviteFriendActivityTest;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.control.user.bean.ScreenUser;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ranking screen with its three boards from the server replacement's data, and the home teaser
 * that opens it on the board it showed.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingListActivityTest {

	private Application mApp;

	private ScreenUser mUser;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		IncomeDetailActivityTest.freshProcess();
		mUser = StartUpChainTest.login(mApp);
		// this user registers a phone (the boards list registered users only), takes a QQ avatar,
		// earns and invites a friend, so the income and popularity boards have a row with an avatar
		String phone = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
		IncomeDetailActivityTest.call("/money/sendCode.json", "phone=" + phone);
		// The binding uses the code StubServer recorded for this phone in sendCode.
		IncomeDetailActivityTest.call("/money/userBind.json", "user_id=" + mUser.getUserId() + "&phone=" + phone
				+ "&code=" + StubServer.state().codes.get(phone));
		IncomeDetailActivityTest.call("/money/bindWechatAndQQ.json", "user_id=" + mUser.getUserId() + "&qq_app_id=rank"
				+ phone + "&name=rank" + phone + "&icon_url=https://api.example/files/task1_icon.png");
		// Credits income so the user appears on the income board.
		IncomeDetailActivityTest.credit(mApp, "70");
		// Invites one friend with a fresh device id so the user appears on the popularity board.
		InviteFriendActivityTest.friend(mUser.getFriendCode(), "rank" + System.nanoTime());
	}

	/** The list of each board in the pager, by its row adapter's class. */
	private static Map<Class<?>, ListView> boards(ViewPager pager) {
		Map<Class<?>, ListView> out = new HashMap<Class<?>, ListView>();
		// Pages whose list has no adapter yet are skipped, so the map's size grows as boards load;
		// two lists with the same adapter class would share one key.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(App.id("layout_list"));
			if (list.getAdapter() != null) {
				out.put(list.getAdapter().getClass(), list);
			}
		}
		return out;
	}

	@Test
	public void showsTheThreeBoardsOnTheRequestedOne() throws Exception {
		// The server's top list is read first, as the expected values for every board.
		JSONObject top = (JSONObject) IncomeDetailActivityTest.call("/money/getTopList.json", "");
		Intent intent = new Intent(mApp, RankingListActivity.class).putExtra("show_type", 1);
		RankingListActivity a = Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(App.id("rank_viewpager"));
		// show_type 1 selects pager page 1 before any data arrives.
		assertEquals(1, pager.getCurrentItem());
		// Waits for all three boards and a non-empty income list, since the boards load after the
		// activity starts.
		Idle.until(() -> boards(pager).size() == 3
				&& boards(pager).get(RankListIncomeAdapter.class).getAdapter().getCount() > 0);

		Map<Class<?>, ListView> boards = boards(pager);
		assertEquals(top.getJSONArray("exchange").length(), boards.get(RankListExchangeAdapter.class).getAdapter().getCount());
		JSONArray income = top.getJSONArray("income");
		ListView incomeList = boards.get(RankListIncomeAdapter.class);
		assertEquals(income.length(), incomeList.getAdapter().getCount());
		View first = incomeList.getAdapter().getView(0, null, incomeList);
		// The income row shows the money with a currency sign prefixed.
		assertEquals("￥" + income.getJSONObject(0).getString("money"), text(first, "msg_info"));
		JSONArray friends = top.getJSONArray("friend");
		ListView friendList = boards.get(RankListPopularAdapter.class);
		assertEquals(friends.length(), friendList.getAdapter().getCount());
		View row = friendList.getAdapter().getView(0, null, friendList);
		// The popularity row shows the friend count followed by a suffix.
		assertEquals(friends.getJSONObject(0).getInt("friendNum") + "人", text(row, "msg_info"));
	}

	private static String text(View row, String id) {
		return ((TextView) row.findViewById(App.id(id))).getText().toString();
	}

	@Test
	public void theHomeTeaserOpensTheBoardItShowed() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View teaser = a.findViewById(App.id("include_toplist"));
		// the teaser picks a board at random and hides itself when that board has no avatar
		for (int i = 0; i < 20 && teaser.getVisibility() != View.VISIBLE; i++) {
			TopListManager.getInstance(mApp).requestTopList();
			Idle.settle(300);
		}
		String info = ((TextView) a.findViewById(App.id("toplist_info"))).getText().toString();
		assertEquals(View.VISIBLE, teaser.getVisibility());
		// The first teaser text maps to board 0, the second to board 1 and any other text to board
		// 2.
		int board = "最近完成了兑换！".equals(info) ? 0 : "都赚疯了！".equals(info) ? 1 : 2;
		teaser.performClick();
		Intent open = shadowOf(mApp).getNextStartedActivity();
		assertEquals(RankingListActivity.class.getName(), open.getComponent().getClassName());
		// The default -1 makes a missing show_type extra fail the check.
		assertEquals(board, open.getIntExtra("show_type", -1));

		// Opening the ranking screen with the teaser's intent must land on the same pager page.
		RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class, open).setup().get();
		assertEquals(board, ((ViewPager) ranking.findViewById(App.id("rank_viewpager"))).getCurrentItem());
	}
}
