/*
 * Checks the ExchangeHistory screen against orders put straight into StubServer for the logged-in
 * user. order builds an order row whose failure reason and finish time depend on its status.
 * states reads the status text of each row through the wrapped adapter, since AutoListView wraps
 * its rows with header views. pull fakes a long downward drag that starts a refresh. The tests
 * wait on row counts, toasts or started activities, and look up the status and share views by
 * their ids inside the inflated rows.
 */
package com.lf.mm.activity.content.exchange;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.LoginActivity;
import com.lf.app.App;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.view.tools.AutoListView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * ExchangeHistory: the user's orders with their state, newest first; pull to refresh; the
 * customer-service button opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeHistoryTest {

	private Application mApp;
	private ScreenUser mUser;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		StartUpChainTest.freshProcess();
		mUser = StartUpChainTest.login(mApp);
	}

	/** An order as the server keeps it, its state set as the admin leaves it. */
	private void order(String type, String status, String time) throws Exception {
		// order_id is built from the time, so two orders need different times to get different
		// ids; only a failed order gets a fail reason, and only a successful one gets a finish
		// time, the others get JSON null.
		StubServer.state().orders.add(new JSONObject().put("order_id", "h" + time).put("user_id", mUser.getUserId())
				.put("type", type).put("product_id", "1").put("format_id", "1").put("order_name", "商品")
				.put("product_format", "10元").put("desc", "").put("address", "13800138000").put("price", "10")
				.put("number", "1").put("value", 0).put("status", status)
				.put("fail_reason", "兑换失败".equals(status) ? "号码有误" : "").put("order_time", time)
				.put("finish_time", "兑换成功".equals(status) ? time : JSONObject.NULL));
	}

	/** The status text of each row. */
	private static List<String> states(AutoListView list) {
		// The list's adapter is a HeaderViewListAdapter, so the row adapter is unwrapped to leave
		// out header and footer views.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is inflated anew with no convert view; recharge rows have
			// exchange_history_text_status and store rows fall back to
			// exchange_history_store_checkstatus.
			View row = rows.getView(i, null, list);
			TextView status = (TextView) row.findViewById(App.id("exchange_history_text_status"));
			if (status == null) {
				status = (TextView) row.findViewById(App.id("exchange_history_store_checkstatus"));
			}
			states.add(status.getText().toString());
		}
		return states;
	}

	@Test
	public void listsOrdersWithStateAndRefreshes() throws Exception {
		order("5", "兑换成功", "2016-05-01 10:00:00");
		order("3", "兑换失败", "2016-05-02 10:00:00");
		// a type with no page in this version shows as a recharge record
		order("8", "兑换成功", "2016-05-02 12:00:00");
		ExchangeHistory history = Robolectric.buildActivity(ExchangeHistory.class).setup().get();
		AutoListView list = (AutoListView) history.findViewById(App.id("exchange_history_list"));
		Idle.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);
		// Newest first, the three rows read success, failed, success, which is the same in either
		// order; the ordering is only proven after the refresh, when the new pending order comes
		// first.
		assertEquals(Arrays.asList("兑换成功", "兑换失败", "兑换成功"), states(list));

		// a new order shows after pulling the list down
		order("7", "审核中", "2016-05-03 10:00:00");
		pull(list);
		Idle.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 4);
		assertEquals(Arrays.asList("审核中", "兑换成功", "兑换失败", "兑换成功"), states(list));
	}

	private static void pull(AutoListView list) {
		// A down at y 0 and an up at y 2000, 100 ms later, with the same down time, make one long
		// pull from the top of the list.
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	@Test
	public void aFailedRefreshCanBePulledAgain() throws Exception {
		order("5", "兑换成功", "2016-05-01 10:00:00");
		ExchangeHistory history = Robolectric.buildActivity(ExchangeHistory.class).setup().get();
		AutoListView list = (AutoListView) history.findViewById(App.id("exchange_history_list"));
		Idle.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);

		// the server does not know the user for a while: the refresh fails with its message
		JSONObject onServer = StubServer.state().user(mUser.getUserId());
		// With the user's record gone, the next refresh fails and the server's error text shows as
		// a toast; the same object is put back so that later requests find the user again.
		StubServer.state().users.remove(onServer);
		pull(list);
		Idle.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.state().users.add(onServer);
		order("3", "审核中", "2016-05-02 10:00:00");
		// A pull after a failed refresh still works: the new order makes two rows.
		pull(list);
		Idle.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
	}

	@Test
	public void shareOrderOfASuccessfulExchangeOpensTheSharePage() throws Exception {
		order("5", "兑换成功", "2016-05-01 10:00:00");
		ExchangeHistory history = Robolectric.buildActivity(ExchangeHistory.class).setup().get();
		AutoListView list = (AutoListView) history.findViewById(App.id("exchange_history_list"));
		// Waits until a row with a share button is laid out; findViewById on the list returns the
		// first match.
		Idle.until(() -> list.findViewById(App.id("exchange_history_recharge_shareorder")) != null);
		list.findViewById(App.id("exchange_history_recharge_shareorder")).performClick();
		Intent share = shadowOf(history).getNextStartedActivity();
		assertEquals(ExchangeSuccessActivity.class.getName(), share.getComponent().getClassName());
	}

	@Test
	public void shareOrderOfTheSecondSuccessfulExchangeOpensTheSharePageToo() throws Exception {
		order("5", "兑换成功", "2016-05-01 10:00:00");
		order("5", "兑换成功", "2016-05-02 10:00:00");
		ExchangeHistory history = Robolectric.buildActivity(ExchangeHistory.class).setup().get();
		AutoListView list = (AutoListView) history.findViewById(App.id("exchange_history_list"));
		List<View> shares = new ArrayList<View>();
		// Collects share buttons from laid-out children only, so both rows must be on screen;
		// clicking the second one shows that each row's button works, not only the first.
		Idle.until(() -> {
			shares.clear();
			for (int i = 0; i < list.getChildCount(); i++) {
				View share = list.getChildAt(i).findViewById(App.id("exchange_history_recharge_shareorder"));
				if (share != null) {
					shares.add(share);
				}
			}
			return shares.size() == 2;
		});
		shares.get(1).performClick();
		Intent share = shadowOf(history).getNextStartedActivity();
		assertEquals(ExchangeSuccessActivity.class.getName(), share.getComponent().getClassName());
	}

	@Test
	public void customerServiceOpensTheChat() {
		ExchangeHistory history = Robolectric.buildActivity(ExchangeHistory.class).setup().get();
		history.findViewById(App.id("ssmm_exchange_history_conntact")).performClick();
		Intent chat = shadowOf(history).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), chat.getComponent().getClassName());
		// message_from carries the user's id and userId carries the customer-service account from
		// the string resources.
		assertEquals(mUser.getUserId(), chat.getStringExtra("message_from"));
		assertEquals(App.string("ease_customer_account"), chat.getStringExtra("userId"));
	}
}
