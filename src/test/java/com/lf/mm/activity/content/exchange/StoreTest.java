/*
 * Drives the store page of the Exchange screen against StubServer's goods, then the goods detail
 * screen through picking a format, adding an address and placing the order. setUp starts
 * StubServer and resets the start-up state for each test, and openStore reaches the page through
 * the ExchangeFragmentTest helpers. storeGoods and rows compare what ExchangeManager holds,
 * filtered by ExchangeDataDeal, with the GoodsBean rows the list adapter shows. The paging tests
 * append copies of the last server goods entry to StubServer's shared goods array and trim them
 * off again in finally, so other tests see the original count.
 */
package com.lf.mm.activity.content.exchange;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lf.app.App;
import com.lf.mm.activity.content.View.ExchangeFragment;
import com.lf.mm.activity.content.View.exchange.StoreFragment;
import com.lf.mm.activity.content.exchange.goods.detail.GoodsDetailActivity;
import com.lf.mm.control.exchange.ExchangeManager;
import com.lf.mm.control.exchange.bean.GoodsBean;
import com.lf.mm.control.exchange.bean.GoodsSelectorElementBean;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.balance;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.confirmShown;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.openExchange;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.orders;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.page;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.userWithMoney;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store: the goods list paged from the server replacement, a goods item with its formats and
 * the address list (one added), the order; refused when the balance is short.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private Application mApp;
	/**
	 * Set by openStore; the tests use it to reach the hosting activity, whose started Intents they
	 * read.
	 */
	private ExchangeFragment mExchange;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		StartUpChainTest.freshProcess();
	}

	/**
	 * Opens the Exchange tab and takes the list from the StoreFragment page, waiting until it has
	 * an adapter so that rows() can be called on the returned list at once.
	 */
	private ListView openStore() {
		mExchange = openExchange();
		ListView list = (ListView) page(mExchange, StoreFragment.class).getView().findViewById(App.id("exchange_store_list"));
		Idle.until(() -> list.getAdapter() != null);
		return list;
	}

	/** The store goods the app holds, in order. */
	private List<GoodsBean> storeGoods() {
		// The "3" filter is the same value that ordersAGoodsItemToANewAddress finds as the placed
		// order's type.
		return ExchangeDataDeal.dealGoodsData("3", ExchangeManager.getInstance(mApp).getAllGoods());
	}

	/**
	 * Keeps only GoodsBean items and skips any other kind the adapter returns, so the result can
	 * be compared by equals with storeGoods(); an empty adapter gives an empty list.
	 */
	private static List<GoodsBean> rows(ListView list) {
		List<GoodsBean> rows = new ArrayList<GoodsBean>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof GoodsBean) {
				rows.add((GoodsBean) list.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	@Test
	public void listsStoreGoodsPageByPage() throws Exception {
		// more goods than the two pages of 36 that start-up and the Exchange tab load
		JSONArray goods = StubServer.state().goods;
		int given = goods.length();
		// Each copy clones the last original entry under its own id and name ("p0" to "p79"), so
		// the server holds more goods than the two pages of 36.
		for (int i = 0; i < 80; i++) {
			goods.put(new JSONObject(goods.getJSONObject(given - 1).toString()).put("id", "p" + i).put("name", "商品" + i));
		}
		try {
			StartUpChainTest.login(mApp);
			ListView list = openStore();
			// Before any scrolling, exactly two pages are held: 2 × 36 = 72.
			assertEquals(72, ExchangeManager.getInstance(mApp).getAllGoods().size());
			assertEquals(storeGoods(), rows(list));
			// Captured so that the wait below ends only once the next page has added rows.
			int firstPage = rows(list).size();

			// scrolled to its end the list asks for the next page
			scrollToEnd(list);
			Idle.until(() -> rows(list).size() > firstPage);
			// The third request brings the rest, so the manager then holds every server entry, the
			// original ones plus the 80 copies.
			assertEquals(given + 80, ExchangeManager.getInstance(mApp).getAllGoods().size());
			assertEquals(storeGoods(), rows(list));
		} finally {
			// Removing at index given shifts the later copies down, so the loop strips the
			// appended entries and stops at the original length.
			while (goods.length() > given) {
				goods.remove(given);
			}
		}
	}

	/** Scrolls to the last goods row, the loading row below it, and lets the list ask for more. */
	private static void scrollToEnd(ListView list) {
		// getCount includes the loading footer, so count - 2 is the last goods row and the footer
		// sits just below it.
		list.setSelection(list.getCount() - 2);
		Idle.settle(200);
		// The idle scroll-state callback is called by hand on the listener the list registered,
		// and the request for the next page starts from it.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void aStoreShownAgainPagesOnAndATapOnItsLoadingRowOpensNothing() throws Exception {
		JSONArray goods = StubServer.state().goods;
		int given = goods.length();
		// With 120 copies, paging still has pages to fetch after the store view is made anew.
		for (int i = 0; i < 120; i++) {
			goods.put(new JSONObject(goods.getJSONObject(given - 1).toString()).put("id", "p" + i).put("name", "商品" + i));
		}
		try {
			StartUpChainTest.login(mApp);
			ListView first = openStore();
			// a pager that keeps fewer pages lets the store go, and makes its view anew when it is
			// shown again
			ViewPager pager = (ViewPager) mExchange.getView().findViewById(App.id("tab_viewpager"));
			// Keeping one page on each side means that, once the pager is on item 0, the store at
			// item 3 is out of range and its view is destroyed.
			pager.setOffscreenPageLimit(1);
			pager.setCurrentItem(0, false);
			// A detached old list shows that the view really was dropped before the store is shown
			// again.
			Idle.until(() -> !first.isAttachedToWindow());
			pager.setCurrentItem(3, false);
			// From here on, the list comes from the recreated view; first is no longer used.
			ListView list = (ListView) page(mExchange, StoreFragment.class).getView().findViewById(App.id("exchange_store_list"));
			Idle.until(() -> list.getAdapter() != null);
			int firstPage = rows(list).size();
			scrollToEnd(list);
			Idle.until(() -> rows(list).size() > firstPage);

			// a full page came, so the loading row stays at the end; a tap on it opens nothing
			assertEquals(1, list.getFooterViewsCount());
			list.setSelection(list.getCount() - 2);
			Idle.settle(200);
			// With the last goods row selected, the footer is the last child on screen.
			View footer = list.getChildAt(list.getChildCount() - 1);
			long now = SystemClock.uptimeMillis();
			float y = footer.getTop() + footer.getHeight() / 2f;
			// A real down and up pair 50 ms apart goes through the list's own touch handling, so
			// the tap on the footer takes the same path a user's tap would.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
			Idle.settle(500);
			// Nothing was started, so a tap on the loading row opens no detail screen.
			assertNull(shadowOf(mExchange.getActivity()).getNextStartedActivity());

			// and the list pages on to its end
			scrollToEnd(list);
			// The second bound requires at least two more pages after the first one on the new
			// view, beyond what the earlier scroll loaded.
			Idle.until(() -> rows(list).size() == storeGoods().size() && storeGoods().size() > firstPage + 36);
		} finally {
			while (goods.length() > given) {
				goods.remove(given);
			}
		}
	}

	@Test
	public void ordersAGoodsItemToANewAddress() throws Exception {
		ScreenUser user = userWithMoney(mApp, 1000);
		ListView list = openStore();
		GoodsBean goods = rows(list).get(0);
		// Clicks position 0, the first goods row, with no view and id 0.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(mExchange.getActivity()).getNextStartedActivity();
		// The detail screen receives the goods id under "good_key".
		assertEquals(goods.getmId(), intent.getStringExtra("good_key"));

		// Robolectric only records started Intents, so the detail activity is built by hand from
		// the recorded one.
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		GridView formats = (GridView) detail.findViewById(App.id("goods_detail_grid"));
		Idle.until(() -> formats.getAdapter() != null);
		// The last format is chosen; its pay price is what the balance check at the end subtracts.
		int last = formats.getAdapter().getCount() - 1;
		formats.performItemClick(null, last, last);
		GoodsSelectorElementBean format = (GoodsSelectorElementBean) formats.getAdapter().getItem(last);

		detail.findViewById(App.id("goods_detail_address_add")).performClick();
		// Each key is appended to "goods_detail_edit_" to find its input field.
		String[][] fields = { { "name", "李四" }, { "phone", "13900139000" }, { "province", "北京市" },
				{ "city", "北京市" }, { "district", "海淀区" }, { "address", "中关村大街1号" } };
		for (String[] field : fields) {
			((EditText) detail.findViewById(App.id("goods_detail_edit_" + field[0]))).setText(field[1]);
		}
		detail.findViewById(App.id("goods_detail_address_save")).performClick();
		ListView addresses = (ListView) detail.findViewById(App.id("goods_detail_address_list"));
		// Saving the address adds it as the single entry of the address list.
		Idle.until(() -> addresses.getAdapter().getCount() == 1);

		detail.findViewById(App.id("goods_detail_sure")).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(App.id("order_confirm_ok")).performClick();
		// A one-slot array lets the lambda keep the Intent it polled, since a lambda may only
		// capture effectively final locals.
		Intent[] next = { null };
		Idle.until(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null);
		assertEquals(ExchangeSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		// The detail screen finishes once the success screen is started.
		assertTrue(detail.isFinishing());

		JSONObject placed = orders(user).get(0);
		assertEquals("3", placed.getString("type"));
		assertEquals("审核中", placed.getString("status"));
		assertEquals(format.getmId(), placed.getString("format_id"));
		assertTrue(placed.getString("address").contains("中关村大街1号"));
		// The balance drops by the format's pay price, within 0.001; for example, a pay price of
		// 30 leaves 970.
		assertEquals(1000 - Double.parseDouble(format.getmPayPrice()), balance(mApp), 0.001);
	}

	@Test
	public void goodsOrderIsRefusedWhenTheBalanceIsShort() throws Exception {
		// With a zero balance, the tap on the order button is refused before any confirm dialog: a
		// toast appears and the server records no order.
		ScreenUser user = userWithMoney(mApp, 0);
		ListView list = openStore();
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(mExchange.getActivity()).getNextStartedActivity();
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		GridView formats = (GridView) detail.findViewById(App.id("goods_detail_grid"));
		Idle.until(() -> formats.getAdapter() != null);

		detail.findViewById(App.id("goods_detail_sure")).performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertFalse(confirmShown());
		assertTrue(orders(user).isEmpty());
	}
}
