/*
 * Tests the phone-credit page of the Exchange screen: openPage reaches it through the
 * ExchangeFragmentTest helpers and waits for its amount grid, and order types a phone and taps the
 * order button. The tests then check the confirm dialog, the order StubServer records for the user
 * and the balance, or that a bad phone or a short balance is stopped before any dialog. openPage
 * must run before order, which reads mPage.
 */
package com.lf.mm.activity.content.exchange;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.View.ExchangeFragment;
import com.lf.mm.activity.content.View.exchange.TelChargeFragment;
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

import java.util.List;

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
 * Phone credit: pick an amount, a valid phone, confirm; a malformed phone or a short balance is
 * refused on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TelChargeTest {

	private Application mApp;
	private ExchangeFragment mExchange;
	/**
	 * Root view of the phone-credit page; it is set by openPage.
	 */
	private View mPage;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		StartUpChainTest.freshProcess();
	}

	private GridView openPage() {
		mExchange = openExchange();
		mPage = page(mExchange, TelChargeFragment.class).getView();
		GridView grid = (GridView) mPage.findViewById(App.id("exchange_telcharge_grid"));
		Idle.until(() -> grid.getAdapter() != null);
		return grid;
	}

	/**
	 * Sets the phone text first, because the button's handler reads the field when it is tapped.
	 */
	private void order(String phone) {
		((EditText) mPage.findViewById(App.id("exchange_telcharge_phone"))).setText(phone);
		mPage.findViewById(App.id("lexchange_telcharge_sure")).performClick();
	}

	@Test
	public void ordersPhoneCredit() throws Exception {
		ScreenUser user = userWithMoney(mApp, 100);
		GridView grid = openPage();
		// The second amount (position 1) is selected.
		grid.performItemClick(null, 1, 1);
		GoodsSelectorElementBean option = (GoodsSelectorElementBean) grid.getAdapter().getItem(1);
		order("13800138000");

		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog shows the option's price (getmPrice), while the balance further down drops by
		// getmPayPrice.
		assertEquals(option.getmPrice(), ((TextView) dialog.findViewById(App.id("order_confirm_one_value"))).getText().toString());
		assertEquals("13800138000", ((TextView) dialog.findViewById(App.id("order_confirm_two_value"))).getText().toString());
		dialog.findViewById(App.id("order_confirm_ok")).performClick();

		Intent[] next = { null };
		Idle.until(() -> (next[0] = shadowOf(mExchange.getActivity()).getNextStartedActivity()) != null);
		assertEquals(ExchangeSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		JSONObject placed = orders(user).get(0);
		assertEquals("审核中", placed.getString("status"));
		// The phone number is stored in the order's address field.
		assertEquals("13800138000", placed.getString("address"));
		assertEquals(option.getmId(), placed.getString("format_id"));
		// For example, a pay price of 10 leaves 100 - 10 = 90.
		double left = 100 - Double.parseDouble(option.getmPayPrice());
		assertEquals(left, balance(mApp), 0.001);
		// The balance shown in the Exchange header is updated as well, not only the stored one.
		TextView shown = (TextView) mExchange.getView().findViewById(App.id("include_mainactivity_exchange_text_value"));
		assertEquals(left, Double.parseDouble(shown.getText().toString()), 0.001);
	}

	@Test
	public void malformedPhoneIsRefused() throws Exception {
		ScreenUser user = userWithMoney(mApp, 100);
		openPage();
		// A seven-digit number fails the length check, so the length-error string is toasted and
		// no order is stored.
		order("1380013");
		assertFalse(confirmShown());
		assertEquals(App.string("login_input_length_err"), ShadowToast.getTextOfLatestToast());
		assertTrue(orders(user).isEmpty());
	}

	@Test
	public void shortBalanceIsRefused() throws Exception {
		ScreenUser user = userWithMoney(mApp, 0);
		openPage();
		Button sure = (Button) mPage.findViewById(App.id("lexchange_telcharge_sure"));
		// With a zero balance, the button already shows the short-balance text before any tap.
		assertEquals("余额不足", sure.getText().toString());
		order("13800138000");
		assertFalse(confirmShown());
		List<JSONObject> placed = orders(user);
		assertTrue(placed.isEmpty());
	}
}
