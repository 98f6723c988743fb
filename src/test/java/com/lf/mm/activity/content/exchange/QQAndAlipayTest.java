/*
 * Places QQ-coin and Alipay orders through the Exchange tab using ExchangeFragmentTest's static
 * helpers, then checks the order the stub recorded and the balance left in app memory. openPage
 * opens the tab, waits for the page of a type and for its option grid's adapter, and stores the
 * page and grid in fields that type, item and confirm use later, so openPage must run first.
 * confirm presses OK on the latest dialog and waits for ExchangeSuccessActivity to start. It
 * returns the dialog so that the values it showed can still be read.
 */
package com.lf.mm.activity.content.exchange;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.View.ExchangeFragment;
import com.lf.mm.activity.content.View.exchange.AliPayFragment;
import com.lf.mm.activity.content.View.exchange.QQFragment;
import com.lf.mm.control.exchange.bean.GoodsSelectorElementBean;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.control.user.bean.ScreenUser;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.balance;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.confirmShown;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.openExchange;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.orders;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.page;
import static com.lf.mm.activity.content.exchange.ExchangeFragmentTest.userWithMoney;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QQ coins and the Alipay cash-out: account (QQ number; Alipay phone or e-mail, a hyphen in it too,
 * plus the holder's name), confirm, order recorded and balance lowered; the Alipay dialog shows the fee.
 */
@RunWith(RobolectricTestRunner.class)
public class QQAndAlipayTest {

	private Application mApp;
	/**
	 * Set by openPage and null until it runs.
	 */
	private ExchangeFragment mExchange;
	private View mPage;
	private GridView mGrid;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		StartUpChainTest.freshProcess();
	}

	private void openPage(Class<? extends Fragment> type, String grid) {
		mExchange = openExchange();
		mPage = page(mExchange, type).getView();
		mGrid = (GridView) mPage.findViewById(App.id(grid));
		Idle.until(() -> mGrid.getAdapter() != null);
	}

	private void type(String id, String text) {
		((EditText) mPage.findViewById(App.id(id))).setText(text);
	}

	private Dialog confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(App.id("order_confirm_ok")).performClick();
		Intent[] next = { null };
		// getNextStartedActivity takes the intent off the queue, so the lambda keeps it for the
		// check below.
		Idle.until(() -> (next[0] = shadowOf(mExchange.getActivity()).getNextStartedActivity()) != null);
		assertEquals(ExchangeSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		return dialog;
	}

	@Test
	public void ordersQQCoins() throws Exception {
		ScreenUser user = userWithMoney(mApp, 100);
		openPage(QQFragment.class, "exchange_qq_grid");
		// No option is tapped, so the first one is ordered, and its pay price is what the balance
		// must fall by.
		GoodsSelectorElementBean option = (GoodsSelectorElementBean) mGrid.getAdapter().getItem(0);
		type("exchange_qq_phone", "12345678");
		mPage.findViewById(App.id("lexchange_qq_sure")).performClick();
		confirm();

		JSONObject placed = orders(user).get(0);
		assertEquals("7", placed.getString("type"));
		assertEquals("12345678", placed.getString("address"));
		// For example, a pay price of 10 leaves 90; the 0.001 delta covers floating-point error.
		assertEquals(100 - Double.parseDouble(option.getmPayPrice()), balance(mApp), 0.001);
	}

	@Test
	public void cashesOutToAlipayWithItsFee() throws Exception {
		ScreenUser user = userWithMoney(mApp, 100);
		openPage(AliPayFragment.class, "exchange_alipay_grid");
		// the cheapest option that costs a fee
		int withFee = 0;
		// Walks the grid until it finds an option whose pay price is higher than its price, that
		// is, one that charges a fee.
		while (Double.parseDouble(item(withFee).getmPayPrice()) <= Double.parseDouble(item(withFee).getmPrice())) {
			withFee++;
		}
		// performItemClick selects the option as a tap would.
		mGrid.performItemClick(null, withFee, withFee);
		GoodsSelectorElementBean option = item(withFee);
		type("exchange_alipay_phone", "pay-out@example.com");
		type("exchange_alipay_name", "张三");
		mPage.findViewById(App.id("lexchange_alipay_sure")).performClick();
		Dialog dialog = confirm();

		// The fee is pay price minus price, made into a string by concatenation, so 10.5 - 10.0
		// gives "0.5"; the dialog must show exactly that text.
		String fee = (Double.parseDouble(option.getmPayPrice()) - Double.parseDouble(option.getmPrice())) + "";
		assertEquals(fee, ((TextView) dialog.findViewById(App.id("order_confirm_four_value"))).getText().toString());
		assertEquals("张三", ((TextView) dialog.findViewById(App.id("order_confirm_three_value"))).getText().toString());
		JSONObject placed = orders(user).get(0);
		assertEquals("6", placed.getString("type"));
		// The address is only checked to contain the account, so the account with its hyphen must
		// reach the server intact.
		assertTrue(placed.getString("address").contains("pay-out@example.com"));
		assertEquals(100 - Double.parseDouble(option.getmPayPrice()), balance(mApp), 0.001);
	}

	private GoodsSelectorElementBean item(int i) {
		return (GoodsSelectorElementBean) mGrid.getAdapter().getItem(i);
	}

	@Test
	public void alipayNeedsTheHoldersName() throws Exception {
		ScreenUser user = userWithMoney(mApp, 100);
		openPage(AliPayFragment.class, "exchange_alipay_grid");
		type("exchange_alipay_phone", "13800138000");
		mPage.findViewById(App.id("lexchange_alipay_sure")).performClick();
		// Phone given but name empty: the submit stops with the missing-name toast before any
		// confirmation, and no order reaches the server.
		assertFalse(confirmShown());
		assertEquals(App.string("ssmm_exchange_alipay_name_null"), ShadowToast.getTextOfLatestToast());
		assertTrue(orders(user).isEmpty());
	}
}
