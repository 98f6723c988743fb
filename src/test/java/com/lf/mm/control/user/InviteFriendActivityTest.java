/*
 * Tests the invite screen against StubServer: the invite counts, the commission and the paged list
 * of invited users, and the view shown when there are none. friend creates another user through
 * the login endpoint and binds it to a code; it is also used by the ranking tests. The main test
 * binds twelve friends, makes the first one earn, and checks the screen's first page of ten rows,
 * then a failed and a retried request for the last page.
 */
package com.lf.mm.control.user;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.InviteFriendActivity;
import com.lf.mm.control.money.IncomeDetailActivityTest;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.view.tools.AutoListView;
import com.lf.mm.view.tools.NoFriendView;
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
import static org.junit.Assert.assertTrue;

/**
 * The invite screen: invite income, commission and the paged list of the users who bound this
 * user's code, or the no-friend view.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

	private Application mApp;

	private ScreenUser mUser;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		IncomeDetailActivityTest.freshProcess();
		mUser = StartUpChainTest.login(mApp);
	}

	/** Another phone logs in and binds this code; returns its user id. */
	public static String friend(String code, String imei) throws Exception {
		// Logging in with a new imei creates a separate server user whose id is then bound.
		String id = ((JSONObject) IncomeDetailActivityTest.call("/money/userLogin.json", "imei=" + imei))
				.getString("user_id");
		IncomeDetailActivityTest.call("/money/friendAdd.json", "user_id=" + id + "&invitation_code=" + code);
		return id;
	}

	private static int rows(AutoListView list) {
		// Counts only the friend rows; the header and any loading footer are subtracted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void showsTheInviteIncomeTheCommissionAndThePagedFriends() throws Exception {
		String first = null;
		for (int i = 0; i < 12; i++) {
			String id = friend(mUser.getFriendCode(), "friend" + i + System.nanoTime());
			// Keeps the first friend's id, which later earns income.
			first = first == null ? id : first;
		}
		// the first friend earns, so this user gets a commission
		SideTask st = IncomeDetailActivityTest.sideTask(mApp, "20");
		IncomeDetailActivityTest.call("/money/addIncome.json", "user_id=" + first + "&task_id=" + st.getMainId()
				+ "&entrance_id=" + st.getId() + "&type=" + st.getTaskTypeId());
		JSONObject income = (JSONObject) IncomeDetailActivityTest.call("/money/friendIncom.json", "user_id=" + mUser.getUserId());
		JSONObject money = (JSONObject) IncomeDetailActivityTest.call("/money/getHistoryMoneyByUserId.json", "user_id="
				+ mUser.getUserId());

		InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		AutoListView list = (AutoListView) a.findViewById(App.id("layout_list"));
		TextView commission = (TextView) a.findViewById(App.id("text_all_income"));
		// The commission is shown as String.valueOf of the double, so 0.5 appears as "0.5".
		Idle.until(() -> list.getVisibility() == View.VISIBLE && commission.getText().toString()
				.equals(String.valueOf(money.optDouble("commission_money"))));
		assertTrue(money.optDouble("commission_money") > 0);
		assertEquals(income.getString("count"), ((TextView) a.findViewById(App.id("text_cur_balance"))).getText()
				.toString());
		// The first page holds ten of the twelve friends.
		assertEquals(10, rows(list));

		// the last row shown asks for the next page, which is the last one; when that fails, the
		// next look at the last row asks again
		String id = mUser.getUserId();
		// User id "0" makes the next-page request fail, which shows a toast.
		mUser.setUserId("0");
		int toasts = ShadowToast.shownToastCount();
		list.setSelection(rows(list));
		Idle.until(() -> ShadowToast.shownToastCount() > toasts);
		mUser.setUserId(id);
		// Moving away and back to the last row is what asks for the page again after the failure.
		list.setSelection(0);
		list.setSelection(rows(list));
		Idle.until(() -> rows(list) == 12);
		// After the last page loads, the loading footer is removed.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void withNoFriendsTheNoFriendViewShows() {
		InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		LinearLayout body = (LinearLayout) a.findViewById(App.id("layout_body"));
		// The no-friend view is added as the last child of the body once the empty list arrives.
		Idle.until(() -> body.getChildAt(body.getChildCount() - 1) instanceof NoFriendView);
		assertEquals(View.GONE, a.findViewById(App.id("layout_list")).getVisibility());
		assertEquals(View.GONE, a.findViewById(App.id("layout_my_sudent")).getVisibility());
	}
}
