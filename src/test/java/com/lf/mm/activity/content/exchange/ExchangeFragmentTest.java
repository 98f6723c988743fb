/*
 * Tests the Exchange tab fragment on a plain host activity against StubServer, and provides static
 * helpers that QQAndAlipayTest imports. openExchange attaches the fragment and marks it visible;
 * tabs reads the titles off the tab strip; page waits until a child fragment of a given type has
 * its view. userWithMoney adds a ledger row for a new user and waits for IncomeManager's snapshot,
 * so the balance is in app memory before any order is placed; orders, confirmShown and balance
 * read the results back. The tests cover how tabs are built, the arguments each page gets, pages
 * rebuilt by the pager, options that fail on one page, and a whole-tab load failure with its
 * retry.
 */
package com.lf.mm.activity.content.exchange;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.View.ExchangeFragment;
import com.lf.mm.activity.content.View.exchange.AliPayFragment;
import com.lf.mm.activity.content.View.exchange.QQFragment;
import com.lf.mm.activity.content.View.exchange.StoreFragment;
import com.lf.mm.activity.content.View.exchange.TelChargeFragment;
import com.lf.mm.control.GeneralManager;
import com.lf.mm.control.exchange.ExchangeManager;
import com.lf.mm.control.exchange.bean.GoodsBean;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.money.bean.IncomeSnapshot;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.view.tools.LoadHelpView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Exchange tab: goods from the server replacement, one tab per goods type, and the help view
 * of a failed load whose tap retries; its pages made anew by the pager, or left before their
 * options come, and a page's failed options asked again on a tap. Its static helpers serve the
 * other exchange tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeFragmentTest {

	private Application mApp;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		StartUpChainTest.freshProcess();
	}

	/** Logs a new device user in and gives it this balance on the server and in the app. */
	static ScreenUser userWithMoney(Application app, double money) throws Exception {
		// The login comes first so that the ledger row can carry the new user's id.
		ScreenUser user = StartUpChainTest.login(app);
		// Adds one ledger row worth the given money for this user on the stub.
		StubServer.state().ledger.add(new JSONObject().put("user_id", user.getUserId()).put("task_id", "0")
				.put("entrance_id", "0").put("type_status", "1").put("value", money)
				.put("time", "2016-05-03 10:20:30").put("task", ""));
		// A one-element array lets the callback set a flag that the waiting lambda can read; onErr
		// sets nothing, so a failed request leaves the wait unmet.
		final boolean[] done = { false };
		IncomeManager.getInstance(app).requestIncomeSnapshot(new DataResponse<IncomeSnapshot>() {
			@Override
			public void onSuccess(IncomeSnapshot result) {
				done[0] = true;
			}

			@Override
			public void onErr(int status, String err) {
			}
		});
		Idle.until(() -> done[0]);
		return user;
	}

	/** The Exchange tab as MainActivity shows it: added to an activity and made visible. */
	static ExchangeFragment openExchange() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ExchangeFragment fragment = new ExchangeFragment();
		// commitNow attaches the fragment at once, so getView is ready when the call returns; the
		// visible hint comes after the fragment is attached, as a shown tab would get it.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.setUserVisibleHint(true);
		return fragment;
	}

	static List<String> tabs(ExchangeFragment fragment) {
		// Each child of tab_layout is read as a TextView; an empty strip gives an empty list,
		// which the tests read as no tabs yet.
		LinearLayout strip = (LinearLayout) fragment.getView().findViewById(App.id("tab_layout"));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			titles.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/** The tab page of this class once its view is there. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T page(ExchangeFragment fragment, Class<T> type) {
		// Keeps the last fragment in the child manager's list that has this type and a view; the
		// wait ends only once such a fragment exists.
		Fragment[] found = { null };
		Idle.until(() -> {
			for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getView() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		return (T) found[0];
	}

	/** The user's orders on the server, oldest first. */
	static List<JSONObject> orders(ScreenUser user) throws Exception {
		// Keeps the stub's orders of this user in the order they were added.
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : StubServer.state().orders) {
			if (o.getString("user_id").equals(user.getUserId())) {
				out.add(o);
			}
		}
		return out;
	}

	/** Whether an order confirmation is up. */
	static boolean confirmShown() {
		// Both checks are needed: the latest dialog may be of another kind, or it may have been
		// dismissed already.
		return ShadowDialog.getLatestDialog() instanceof OrderConfirmDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	static double balance(Application app) {
		// Parses the money text of the snapshot in memory, so it relies on a snapshot having been
		// fetched first, as userWithMoney does.
		return Double.parseDouble(IncomeManager.getInstance(app).getMemorySnapshot().getMoney());
	}

	@Test
	public void loadsOneTabPerGoodsType() throws Exception {
		StartUpChainTest.login(mApp);
		ExchangeFragment fragment = openExchange();
		// Waits for the tabs, since the goods arrive from the stub after the fragment is shown.
		Idle.until(() -> tabs(fragment).size() > 0);

		assertEquals(Arrays.asList("话费充值", "支付宝", "Q币", "商城"), tabs(fragment));
		assertEquals(View.GONE, fragment.getView().findViewById(App.id("exchange_fail")).getVisibility());
		assertEquals(View.VISIBLE, fragment.getView().findViewById(App.id("tab_viewpager")).getVisibility());
		// each page gets the first goods item of its type
		Class<?>[] pages = { TelChargeFragment.class, AliPayFragment.class, QQFragment.class, StoreFragment.class };
		String[] types = { "5", "6", "7", "3" };
		for (int i = 0; i < pages.length; i++) {
			Fragment page = page(fragment, pages[i].asSubclass(Fragment.class));
			// The goods_id argument of a page must be the id of the first bean of its type in
			// ExchangeManager's list.
			assertEquals(first(types[i]).getmId(), page.getArguments().getString("goods_id"));
		}
	}

	/**
	 * Returns null when no goods of the type is loaded, which makes the assertion that uses it
	 * throw.
	 */
	private GoodsBean first(String type) {
		for (GoodsBean bean : ExchangeManager.getInstance(mApp).getAllGoods()) {
			if (type.equals(bean.getmType())) {
				return bean;
			}
		}
		return null;
	}

	/** The view of a page ("telcharge", "alipay", "qq") once its options are shown. */
	private static View loaded(ExchangeFragment fragment, Class<? extends Fragment> type, String page) {
		View v = page(fragment, type).getView();
		// A page's options are shown once its grid has an adapter.
		Idle.until(() -> ((GridView) v.findViewById(App.id("exchange_" + page + "_grid"))).getAdapter() != null);
		return v;
	}

	/** Orders the cheapest option of a page: the success page opens. */
	private static void order(ExchangeFragment fragment, Class<? extends Fragment> type, String page, String account) {
		View v = loaded(fragment, type, page);
		((EditText) v.findViewById(App.id("exchange_" + page + "_phone"))).setText(account);
		// Only pages whose layout has a name field, such as alipay, get a name typed in.
		if (v.findViewById(App.id("exchange_" + page + "_name")) != null) {
			((EditText) v.findViewById(App.id("exchange_" + page + "_name"))).setText("张三");
		}
		// The sure buttons' ids start with lexchange_, unlike the ids of the other views on the
		// pages.
		v.findViewById(App.id("lexchange_" + page + "_sure")).performClick();
		ShadowDialog.getLatestDialog().findViewById(App.id("order_confirm_ok")).performClick();
		Intent[] next = { null };
		// getNextStartedActivity takes the intent off the queue, so the assignment inside the
		// lambda keeps it for the check below.
		Idle.until(() -> (next[0] = shadowOf(fragment.getActivity()).getNextStartedActivity()) != null);
		assertEquals(ExchangeSuccessActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void pagesMadeAgainOrderAndLeavingBeforeTheirOptionsShowIsNoCrash() throws Exception {
		userWithMoney(mApp, 100);
		ExchangeFragment fragment = openExchange();
		// All three pages are loaded before the pager is changed, so each of them has shown its
		// options once.
		loaded(fragment, TelChargeFragment.class, "telcharge");
		loaded(fragment, AliPayFragment.class, "alipay");
		loaded(fragment, QQFragment.class, "qq");
		// a pager that keeps fewer pages lets pages go, and makes their views anew when shown again
		ViewPager pager = (ViewPager) fragment.getView().findViewById(App.id("tab_viewpager"));
		// With one page kept on each side, going to page 3 lets pages 0 and 1 go, and going back
		// to 0 makes them anew; the orders then run on the rebuilt views.
		pager.setOffscreenPageLimit(1);
		pager.setCurrentItem(3, false);
		pager.setCurrentItem(0, false);
		order(fragment, TelChargeFragment.class, "telcharge", "13800138000");
		order(fragment, AliPayFragment.class, "alipay", "13800138000");
		// The QQ page is page 2 and is rebuilt here before its order.
		pager.setCurrentItem(2, false);
		order(fragment, QQFragment.class, "qq", "12345678");

		// pages made again ask for their options, and the tab is left before they are shown
		pager.setCurrentItem(0, false);
		pager.setCurrentItem(2, false);
		fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
		Idle.settle(300);
	}

	@Test
	public void aPageWhoseOptionsFailedAsksAgainOnATap() throws Exception {
		StartUpChainTest.login(mApp);
		// Loads the goods while their ids are still correct, so the tab gets its pages.
		GeneralManager.getInstance(mApp).doGetAllGoods();
		Idle.until(() -> ExchangeManager.getInstance(mApp).getAllGoods().size() > 0);
		// the server loses the three products for a while: the options of their pages fail
		JSONArray goods = StubServer.state().goods;
		for (int i = 0; i < 3; i++) {
			// Adding the 4-letter prefix gone to the first three products' ids makes the option
			// requests of their pages fail; substring(4) below takes off exactly that prefix.
			goods.getJSONObject(i).put("id", "gone" + goods.getJSONObject(i).getString("id"));
		}
		ExchangeFragment fragment = openExchange();
		List<Class<? extends Fragment>> types = Arrays.asList(TelChargeFragment.class, AliPayFragment.class, QQFragment.class);
		for (Class<? extends Fragment> type : types) {
			// Every page uses the id exchange_telcharge_fail for its fail view, the alipay and qq
			// pages included.
			View fail = page(fragment, type).getView().findViewById(App.id("exchange_telcharge_fail"));
			Idle.until(() -> fail.getVisibility() == View.VISIBLE);
		}
		for (int i = 0; i < 3; i++) {
			goods.getJSONObject(i).put("id", goods.getJSONObject(i).getString("id").substring(4));
		}
		String[] names = { "telcharge", "alipay", "qq" };
		for (int i = 0; i < 3; i++) {
			// Tapping the fail view asks for the options again, and the grid then gets an adapter
			// and is visible.
			page(fragment, types.get(i)).getView().findViewById(App.id("exchange_telcharge_fail")).performClick();
			assertEquals(View.VISIBLE, loaded(fragment, types.get(i), names[i]).findViewById(App.id("exchange_" + names[i] + "_grid")).getVisibility());
		}
	}

	@Test
	public void failedLoadShowsHelpViewAndTapRetries() throws Exception {
		StartUpChainTest.login(mApp);
		// a product without formats breaks the server's goods list
		JSONArray goods = StubServer.state().goods;
		// The added product has only an id and a type; it is the last entry, so goods.length() - 1
		// removes it again below.
		goods.put(new JSONObject().put("id", "99").put("type", "3"));
		ExchangeFragment fragment = openExchange();
		LoadHelpView help = (LoadHelpView) fragment.getView().findViewById(App.id("exchange_fail"));
		Idle.until(() -> help.getFailedView().getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, help.getVisibility());
		// While the load has failed the strip holds no tabs and the help view is visible.
		assertTrue(tabs(fragment).isEmpty());

		goods.remove(goods.length() - 1);
		// With the list whole again, a tap on the failed view reloads: four tabs appear and the
		// help view is hidden.
		help.getFailedView().performClick();
		Idle.until(() -> tabs(fragment).size() == 4);
		assertEquals(View.GONE, help.getVisibility());
	}
}
