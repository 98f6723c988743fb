/*
 * Drives the lock screen through Robolectric against StubServer. A screen-off broadcast must start
 * LockScreenActivity, which is then built from that very intent, and touch events dragged over the
 * unlock knob stand in for the user's slides. Results are read from the views, from the activities
 * the shadows record as started, and from the stub server's ledger of credits. freshProcess
 * extends the start-up chain reset with three more singletons; it runs before each test and again
 * inside the ten-opening loop, so every opening behaves like a fresh process. Tests that add
 * articles to the shared stub news remove them again in a finally block.
 */
package com.lf.moneylock;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.LockScreenActivity;
import com.lf.mm.activity.content.TaskActivity;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.moneylock.infomation.Information;
import com.lf.moneylock.infomation.InformationForLock;
import com.lf.moneylock.core.ShowScreenCenter;
import com.lf.moneylock.infomation.InformationManager;
import com.lf.moneylock.lockscreen.view.LockPosterAdapter;
import com.lf.view.tools.settings.Settings;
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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lock page jobs: screen off shows the lock screen with the clock, the task posters and the
 * unlock income; sliding right credits the unlock task once a day; sliding left opens the poster's
 * task.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	private Application mApp;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		freshProcess();
		// The lock switch on, as its settings row sets it.
		Settings.getInstance(mApp).setSettingValue("screen_switcher", true);
		// Gives the settings change time to reach whatever listens for it before a test sends
		// screen-off.
		Idle.settle(200);
	}

	/**
	 * Each test has a new application, while singletons would keep the last test's context and
	 * receivers: they start over, as in a new process.
	 */
	static void freshProcess() throws Exception {
		StartUpChainTest.freshProcess();
		// These classes are named directly, so they must exist; unlike the list looked up by name,
		// a reflective failure here fails setUp.
		for (Class<?> c : new Class<?>[] { InformationManager.class, ShowScreenCenter.class, Settings.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Screen off, as the system sends it; returns the lock screen the app starts, set up. */
	private LockScreenActivity screenOff() {
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Idle.settle(200);
		// Taking the next started activity also removes it from the shadow's queue.
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
		// setup runs the activity through create, start and resume with the intent the app sent.
		return Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
	}

	private View lockView(LockScreenActivity activity, String id) {
		return activity.findViewById(App.id(id));
	}

	private LockPosterAdapter posters(LockScreenActivity activity) {
		return (LockPosterAdapter) ((ViewPager) lockView(activity, "lock_viewpager")).getAdapter();
	}

	/** Drags the unlock knob by dx and lets go. */
	private void slide(LockScreenActivity activity, float dx) {
		View knob = lockView(activity, "lock_image_unlock");
		long t = SystemClock.uptimeMillis();
		// Coordinates are relative to the knob: with dx 300 the finger goes from 160 to 310 to 460
		// and lets go at 460, all within 400 ms.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 10, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160 + dx / 2, 10, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 160 + dx, 10, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 160 + dx, 10, 0));
	}

	private int unlockCredits() {
		int n = 0;
		for (JSONObject r : StubServer.state().ledger) {
			// Counts ledger records whose task_id is the string "4"; optString makes a record
			// without the field simply not count.
			if ("4".equals(r.optString("task_id"))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void screenOffShowsLockPage() {
		LockScreenActivity activity = screenOff();
		// Item 1 of the outer pager is the lock page; the news page is item 0.
		assertEquals(1, ((ViewPager) activity.findViewById(App.id("lockscreen_viewpager"))).getCurrentItem());
		Date now = new Date();
		String time = ((TextView) lockView(activity, "lock_text_time")).getText().toString();
		// The minute may roll over between setting the text and taking now: text set at 12:59:59
		// and read at 13:00:00 still matches through the format of one minute earlier.
		assertTrue(time.equals(new SimpleDateFormat("HH:mm").format(now))
				|| time.equals(new SimpleDateFormat("HH:mm").format(new Date(now.getTime() - 60000))));
		assertEquals(new SimpleDateFormat("MM月dd日").format(now), ((TextView) lockView(activity, "lock_text_date")).getText().toString());
		assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(now), ((TextView) lockView(activity, "lock_text_week")).getText().toString());

		// The posters are the catalogue tasks that have a background image.
		Idle.until(() -> posters(activity).getCount() > 0);
		for (int i = 0; i < posters(activity).getCount(); i++) {
			InformationForLock poster = posters(activity).getItem(i);
			JSONObject task = null;
			for (int j = 0; j < StubServer.state().tasks.length(); j++) {
				// The last catalogue task with the poster's id wins; no match leaves task null,
				// and the assert below then throws.
				if (StubServer.state().tasks.optJSONObject(j).optString("task_id").equals(poster.mId)) {
					task = StubServer.state().tasks.optJSONObject(j);
				}
			}
			assertEquals(task.optString("bg_img"), poster.mPosterUrl);
		}
		TextView income = (TextView) lockView(activity, "lock_text_unlock_text");
		// Waits until the unlock income text starts with a plus sign, which the lock page shows
		// once the value is loaded.
		Idle.until(() -> income.getText().toString().startsWith("+"));
	}

	@Test
	public void slideRightCreditsUnlockOncePerDay() {
		LockScreenActivity activity = screenOff();
		TextView income = (TextView) lockView(activity, "lock_text_unlock_text");
		Idle.until(() -> income.getText().toString().startsWith("+"));
		// The count is taken before sliding, so credits already in the ledger do not affect the
		// check.
		int before = unlockCredits();

		slide(activity, 300);
		Idle.until(() -> unlockCredits() == before + 1);

		slide(activity, 300);
		// A second credit would arrive asynchronously; 1.5 s gives it time to show before the test
		// asserts that the count stayed the same.
		Idle.settle(1500);
		assertEquals(before + 1, unlockCredits());
	}

	@Test
	public void slideLeftOpensPosterTask() {
		LockScreenActivity activity = screenOff();
		Idle.until(() -> posters(activity).getCount() > 0);
		// Drops starts recorded on the application earlier, such as the lock screen's own.
		shadowOf(mApp).clearNextStartedActivities();

		slide(activity, -300);
		Idle.settle(200);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("lock", started.getStringExtra("from"));
	}

	@Test
	public void cancelledSlideUnlocksNothing() {
		LockScreenActivity activity = screenOff();
		View knob = lockView(activity, "lock_image_unlock");
		float x = knob.getX();
		// The system takes a drag in the right zone away, as when the screen turns off.
		long t = SystemClock.uptimeMillis();
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 10, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 460, 10, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_CANCEL, 460, 10, 0));
		// After a cancel the knob is back at its starting x exactly, with zero tolerance.
		assertEquals(x, knob.getX(), 0);
		// A tap after it unlocks nothing either.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_DOWN, 160, 10, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 160, 10, 0));
		// No move to the back means the tap after the cancel did not unlock.
		assertFalse(shadowOf(activity).isTaskMovedToBack());
	}

	/** How many of the news feeds the list's rows come from. */
	private static int feeds(ListView list) {
		Set<String> platforms = new HashSet<>();
		// The loop stops one short of the count because the adapter's last row is the load-state
		// row, not an Information.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			platforms.add(((Information) list.getAdapter().getItem(i)).mPlatformID);
		}
		return platforms.size();
	}

	@Test
	public void opensTenTimesWithNewsAndLoadsMore() throws Exception {
		// More Zaker headlines than one page holds.
		JSONArray articles = StubServer.state().news.getJSONArray("articles");
		int kept = articles.length();
		for (int i = 1; i <= 25; i++) {
			// The times fall an hour apart, from 1399996400 for i = 1 down to 1399910000 for i =
			// 25.
			articles.put(new JSONObject().put("id", "more_" + i).put("group", "3").put("time", 1400000000 - i * 3600)
					.put("title", "旧闻 " + i).put("pic", "").put("content", "旧闻内容"));
		}
		try {
			for (int n = 0; n < 10; n++) {
				// As in a new process each time, so the news of all three feeds loads again.
				freshProcess();
				LockScreenActivity activity = screenOff();
				ViewPager pages = (ViewPager) lockView(activity, "informaiton_viewpager");
				Idle.until(() -> pages.getChildCount() > 0);
				ListView list = (ListView) pages.getChildAt(0).findViewById(App.id("informaiton_list_information"));
				// The list is laid out again between the app's messages, as its rows' images may ask.
				Idle.until(() -> {
					list.requestLayout();
					return feeds(list) == 3;
				});
				// Scrolled to its end, the list loads the next page.
				int first = list.getAdapter().getCount();
				// first includes the load-state row, so first - 1 is the position of the last row.
				list.setSelection(first - 1);
				Idle.until(() -> list.getAdapter().getCount() > first);
			}
		} finally {
			// Removes the added articles from index kept onward, restoring the shared stub news
			// for later tests even when a loop fails.
			while (articles.length() > kept) {
				articles.remove(kept);
			}
		}
	}
}
