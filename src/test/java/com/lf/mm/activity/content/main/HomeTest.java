/*
 * Drives MainActivity's home tab under Robolectric against StubServer, reading the expected values
 * from the stub's state and checking that the tab shows them and that each tap starts the matching
 * activity. setUp starts StubServer fresh and takes the Robolectric application, whose shadow
 * records every started activity. opened clears that record, clicks, and returns the next intent,
 * so each check sees only the intent its own click produced. Asynchronous loads are awaited with
 * Idle.until polling a condition, so assertions run only after the list, banner, notification and
 * task counter have filled.
 */
package com.lf.mm.activity.content.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.entry.helper.Banner;
import com.lf.mm.activity.content.IncomeDetailActivity;
import com.lf.mm.activity.content.InviteFriendActivity;
import com.lf.mm.activity.content.LockScreenActivity;
import com.lf.mm.activity.content.MainActivity;
import com.lf.mm.activity.content.NewTaskListActivity;
import com.lf.mm.control.TaskControlManager;
import com.lf.view.tools.activity.WebActivity;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: the server's entries, banner and push, each opening its entry; the task counter
 * and the buttons to the task list, invitations, income detail, the account tab and the lock
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The Robolectric application; its shadow collects the intents started by any activity in the
	 * test, and the notification service is fetched from it.
	 */
	private Application mApp;

	@Before
	public void setUp() {
		// Started before any activity is built, so the requests made while the activity sets up
		// are answered by it.
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Taps the view and returns the screen it opened. */
	private Intent opened(View v) {
		// Clearing first means a null return says the click started nothing, instead of handing
		// back an intent left by an earlier step.
		shadowOf(mApp).clearNextStartedActivities();
		v.performClick();
		return shadowOf(mApp).getNextStartedActivity();
	}

	private static String className(Intent i) {
		// Throws NullPointerException for an intent with no component, which fails the test where
		// an explicit screen was expected.
		return i.getComponent().getClassName();
	}

	@Test
	public void homeShowsTheServersEntriesAndTasksAndOpensTheirScreens() throws Exception {
		// setup() drives the activity through create, start and resume and makes it visible, so
		// the fragments and their views exist when findViewById is called.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(App.id("home_list_content"));
		// The server's entry group keyed "5" feeds this list; expected texts are read from it, so
		// the test follows whatever the stub holds.
		JSONArray entries = StubServer.state().entries.getJSONArray("5");
		// The list has one extra row ahead of the entries, so with three entries it is full at a
		// count of 4; row 1 is therefore entry 0 and row 2 is entry 1.
		Idle.until(() -> list.getAdapter().getCount() == 1 + entries.length());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(entries.getJSONObject(0).getString("text"), ((TextView) row.findViewById(App.id("item_entry_text"))).getText());
		assertEquals(entries.getJSONObject(0).getString("sub_text"), ((TextView) row.findViewById(App.id("item_entry_sub_text"))).getText());
		// a tap opens the entry: an intent URI, or a web page in WebActivity
		shadowOf(mApp).clearNextStartedActivities();
		// performItemClick reaches the list's item click listener with position 1 and id 1; the
		// assertions require the first entry to open InviteFriendActivity and the second to open
		// WebActivity with its uri in the showUri extra.
		list.performItemClick(row, 1, 1);
		assertEquals(InviteFriendActivity.class.getName(), className(shadowOf(mApp).getNextStartedActivity()));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent web = shadowOf(mApp).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), className(web));
		assertEquals(entries.getJSONObject(1).getString("uri"), web.getStringExtra("showUri"));

		Banner banner = (Banner) a.findViewById(App.id("viewflow"));
		// The banner fills after its own load, so the test waits for it to be visible with child
		// views before comparing its adapter count with the group keyed "6".
		Idle.until(() -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0);
		assertEquals(StubServer.state().entries.getJSONArray("6").length(), banner.getAdapter().getCount());
		// The first banner child is tapped; its intent must carry the uri of the first item in
		// that group.
		web = opened(banner.getChildAt(0));
		assertEquals(StubServer.state().entries.getJSONArray("6").getJSONObject(0).getString("uri"), web.getStringExtra("showUri"));

		// the push list comes as a notification that opens its entry
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The wait is for exactly one notification, so a duplicate post would not satisfy it.
		Idle.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新任务上线", shadowOf(n).getContentTitle().toString());
		// The notification's PendingIntent is unwrapped through its shadow to the intent it would
		// fire, which must target NewTaskListActivity.
		assertEquals(NewTaskListActivity.class.getName(), className(shadowOf(n.contentIntent).getSavedIntent()));

		// the tasks load at start: the counter shows the new-hand steps (phone, inviter's code:
		// neither done by a new user) and the server's main tasks; "do tasks" opens their list
		TextView counter = (TextView) a.findViewById(App.id("text_menu_task"));
		// isDataLoadOver alone is not enough, because the counter text changes after the load, so
		// the wait also needs the text to stop holding " 0个".
		Idle.until(() -> TaskControlManager.getInstance(mApp).isDataLoadOver() && !counter.getText().toString().contains(" 0个"));
		// Two new-hand steps plus the main tasks: with 3 server tasks the counter must read "做任务
		// 5个任务"; count > 2 proves the server list was not empty.
		int count = 2 + TaskControlManager.getInstance(mApp).getTaskList().size();
		assertTrue(count > 2);
		assertEquals("做任务 " + count + "个任务", counter.getText().toString());
		assertEquals(NewTaskListActivity.class.getName(), className(opened(a.findViewById(App.id("layout_menu_task")))));

		assertEquals(InviteFriendActivity.class.getName(), className(opened(a.findViewById(App.id("layout_menu_invite")))));
		assertEquals(IncomeDetailActivity.class.getName(), className(opened(a.findViewById(App.id("layout_income")))));
		Intent lock = opened(a.findViewById(App.id("image_to_screensaver")));
		assertEquals(LockScreenActivity.class.getName(), className(lock));
		// LockScreenActivity must be started with FLAG_ACTIVITY_NEW_TASK set.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		a.findViewById(App.id("image_user_header")).performClick();
		// The user header starts no activity; it moves the pager to page 2, the account tab.
		assertEquals(2, ((ViewPager) a.getViewPager()).getCurrentItem());
	}
}
