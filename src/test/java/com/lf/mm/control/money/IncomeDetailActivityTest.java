/*
 * Tests the income detail screen against StubServer's ledger, and holds the static helpers other
 * tests call. freshProcess drops singletons, sideTask finds a task in the server catalogue, credit
 * completes one through IncomeManager and measures the rise, and call queries the server directly.
 * setUp enables real spinner selection, starts the stub, clears singletons and logs in, in that
 * order, so the login builds fresh managers. Loading is asynchronous, so the tests wait with
 * Idle.until on list rows or view visibility.
 */
package com.lf.mm.control.money;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.activity.content.IncomeDetailActivity;
import com.lf.mm.control.data.LocalConsts;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.control.user.bean.ScreenUser;
import com.lf.mm.view.tools.AutoListView;
import com.lf.mm.view.tools.MenuGallery;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The income detail screen over the server replacement's ledger; also the helpers the other income,
 * friend, share and ranking tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeDetailActivityTest {

	private Application mApp;

	/**
	 * The logged-in user; the failure test changes its id and must put it back.
	 */
	private ScreenUser mUser;

	@Before
	public void setUp() {
		// the day gallery selects its views as a real one does, not with Robolectric's stand-in
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		freshProcess();
		mUser = StartUpChainTest.login(mApp);
	}

	/** Forgets the singletons a previous test left, as a new process would. */
	public static void freshProcess() {
		// After the managers StartUpChainTest resets, each listed class has every static non-final
		// field of its own type set to null, so its next getInstance builds a new object. A
		// missing class or an inaccessible field fails the test with AssertionError instead of
		// being skipped.
		StartUpChainTest.freshProcess();
		for (String name : new String[] { "com.lf.mm.control.user.FriendManager",
				"com.lf.mm.control.toplist.TopListManager", "com.lf.tools.comm.CommunicationCenter",
				"com.lf.mm.control.comm.CommMsgCenter" }) {
			try {
				Class<?> c = Class.forName(name);
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first side task of this type in the server's catalogue. */
	public static SideTask sideTask(Application app, String type) throws Exception {
		JSONArray tasks = StubServer.state().tasks;
		for (int i = 0; i < tasks.length(); i++) {
			// Each catalogue entry is parsed as a MainTask and its side tasks are searched in
			// order. The first match wins, so a later task of the same type is never returned.
			for (SideTask st : new MainTask(app, tasks.getJSONObject(i)).getSideTasks()) {
				if (type.equals(st.getTaskTypeId())) {
					return st;
				}
			}
		}
		// fail throws, so the null return is never reached; it is there only because the method
		// must return a value.
		fail("no side task of type " + type);
		return null;
	}

	/**
	 * Completes a side task of this type through the app's own credit call and returns the value the
	 * balance rose by.
	 */
	public static double credit(Application app, String type) throws Exception {
		// An array, so the anonymous callback can set a flag that the waiting lambda reads.
		final boolean[] done = new boolean[1];
		// The balance is read from IncomeManager's memory snapshot before and after the credit; a
		// credit taking it from 1.0 to 1.5 returns 0.5.
		double before = Double.parseDouble(IncomeManager.getInstance(app).getMemorySnapshot().getMoney());
		IncomeManager.getInstance(app).requestCompletedTasks(sideTask(app, type), new DataResponse<Boolean>() {
			@Override
			public void onSuccess(Boolean t) {
				done[0] = true;
			}

			@Override
			public void onErr(int status, String err) {
				// An error answer throws AssertionError in the callback, carrying the server's
				// message.
				throw new AssertionError(err);
			}
		});
		Idle.until(() -> done[0]);
		return Double.parseDouble(IncomeManager.getInstance(app).getMemorySnapshot().getMoney()) - before;
	}

	/** A request to the server replacement as another phone would make it; the answer's data. */
	public static Object call(String path, String query) throws Exception {
		// Opened from the test itself, outside the app's own request code, so StubServer answers
		// it as it would a request from another device.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The body is form-encoded, with the app key and codeversion 99 first and then the
			// caller's query; for example, user_id=42 is sent as
			// appKey=…&codeversion=99&user_id=42.
			out.write(("appKey=" + LocalConsts.APP_KEY + "&codeversion=99&" + query).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject o = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// status must be "ok", and the server's message is shown on failure. The data member
			// is returned as is, a JSONObject or a JSONArray, for the caller to cast.
			assertEquals(o.optString("message"), "ok", o.getString("status"));
			return o.get("data");
		}
	}

	private static int rows(AutoListView list) {
		// Zero before an adapter is set; otherwise only data rows are counted, so a list with one
		// header, one footer and two records counts 2.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The type names of the rows the list shows. */
	private static List<String> types(AutoListView list) {
		List<String> out = new ArrayList<String>();
		// Only child views currently laid out are read, so records scrolled off screen are missed;
		// rows without income_text_type are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(App.id("income_text_type"));
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	@Test
	public void showsTheLastSevenDaysWithTodaySelectedAndTodaysRecords() throws Exception {
		credit(mApp, "70");
		credit(mApp, "20");
		IncomeDetailActivity a = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
		AutoListView list = (AutoListView) a.findViewById(App.id("layout_list"));
		Idle.until(() -> rows(list) == 2);

		MenuGallery gallery = (MenuGallery) a.findViewById(App.id("layout_gallery"));
		assertEquals(7, gallery.getCount());
		// Seven days, with the last, index 6, selected and labelled with today's MM/dd date.
		assertEquals(6, gallery.getSelectedItemPosition());
		TextView day = (TextView) gallery.getSelectedView().findViewById(App.id("item_text"));
		assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), day.getText().toString());
		assertTrue(types(list).contains("解锁"));
		assertTrue(types(list).contains("签到"));
	}

	@Test
	public void pullToRefreshReloadsTheRecords() throws Exception {
		credit(mApp, "70");
		IncomeDetailActivity a = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
		AutoListView list = (AutoListView) a.findViewById(App.id("layout_list"));
		Idle.until(() -> rows(list) == 1);

		credit(mApp, "20");
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 1000, 0));
		Idle.until(() -> rows(list) == 2);
		assertTrue(types(list).contains("签到"));

		// a week later the records are older than the window: no days, and no day left to pick
		for (JSONObject r : StubServer.state().ledger) {
			if (mUser.getUserId().equals(r.optString("user_id"))) {
				r.put("time", "2000-01-01 12:00:00");
			}
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 1000, 0));
		// With no records in the window the no-data view shows, the gallery is empty, and
		// selecting position 3 leaves the count at 0.
		Idle.until(() -> a.findViewById(App.id("ssmm_income_detail_layout_nodata")).getVisibility() == View.VISIBLE);
		MenuGallery gallery = (MenuGallery) a.findViewById(App.id("layout_gallery"));
		gallery.setSelection(3);
		Idle.settle(100);
		assertEquals(0, gallery.getCount());
	}

	@Test
	public void aFailedLoadShowsTheFailViewAndRetryLoads() throws Exception {
		credit(mApp, "70");
		// an id the server does not know refuses the request
		String id = mUser.getUserId();
		// Id "0" is set on the shared ScreenUser before the screen loads. The finally block puts
		// the real id back even if the wait fails, so the retry and later tests use the right
		// user.
		mUser.setUserId("0");
		IncomeDetailActivity a;
		View failView;
		try {
			a = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
			failView = a.findViewById(App.id("ssmm_income_detail_layout_fail"));
			Idle.until(() -> failView.getVisibility() == View.VISIBLE);
		} finally {
			mUser.setUserId(id);
		}
		AutoListView list = (AutoListView) a.findViewById(App.id("layout_list"));
		// Tapping the fail view reloads with the restored id; the result is one row, for the type
		// 70 credit, and the fail view is hidden.
		failView.performClick();
		Idle.until(() -> rows(list) == 1);
		assertEquals(View.GONE, failView.getVisibility());
	}
}
