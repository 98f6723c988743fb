/*
 * Checks how the task list is loaded from StubServer and shown, through NewTaskListActivity,
 * TomorryTaskActivity, TaskControlManager and HomeTaskManager. The filters and caps covered are
 * installed apps, the new-hand and unlock tasks, a first-day cap read from preferences and a cap
 * of five on later days. The first-install day in "spf_task_info" drives those caps, and tests
 * steer them by writing that key or swapping the SaveTime clock. Failure paths are covered too:
 * missing online params, no network with a retry view, and requests made with no user. In each of
 * them the next load must still run and every request must be answered.
 */
package com.lf.mm.activity.content;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.SaveTime;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.TaskFlowManager;
import com.lf.mm.control.task.TaskJobs;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.tool.DuoMengTaskTuis;
import com.lf.mm.control.task.tool.HomeTaskManager;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.view.tools.RequestFailView;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.lf.mm.control.task.TaskJobs.id;
import static com.lf.mm.control.task.TaskJobs.intent;
import static com.lf.mm.control.task.TaskJobs.main;
import static com.lf.mm.control.task.TaskJobs.page;
import static com.lf.mm.control.task.TaskJobs.side;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task list: loading it from the server replacement with its filters and daily caps, the
 * list screen's rows and taps, the fail view with retry, and tomorrow's tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListScreenTest {

	private Application mApp;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		TaskJobs.freshProcess();
	}

	@After
	public void tearDown() {
		TaskJobs.restoreCatalogue();
	}

	/**
	 * A download task worth 0.5 whose side task points at pkg.
	 */
	private static JSONObject download(String name, String pkg) throws Exception {
		return main(id("dl"), name, 30, 0.5, side(id("s"), "10", "0.50", "下载安装", intent(pkg)));
	}

	/**
	 * The income string is parsed for the main task and passed as is to the side task, so both
	 * carry the same amount.
	 */
	private static JSONObject web(String name, String income) throws Exception {
		return main(id("web"), name, 40, Double.parseDouble(income),
				side(id("s"), "60", income, "浏览网页", page("https://api.example/help/earn.html")));
	}

	/**
	 * Only MainTask items are named; items of other types in the adapter are skipped.
	 */
	private static List<String> rowNames(NewTaskListActivity a) {
		ListAdapter adapter = ((ListView) a.findViewById(App.id("layout_list"))).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof MainTask) {
				names.add(((MainTask) item).getName());
			}
		}
		return names;
	}

	/**
	 * Builds a fresh row view with no recycled view, so clicking it acts as a tap on that row.
	 */
	private static View row(NewTaskListActivity a, int position) {
		ListView list = (ListView) a.findViewById(App.id("layout_list"));
		return list.getAdapter().getView(position, null, list);
	}

	private NewTaskListActivity openList() {
		NewTaskListActivity a = Robolectric.buildActivity(NewTaskListActivity.class).setup().get();
		// the wait dialog closes once the activation caps are applied and the list drawn
		Idle.until(() -> TaskControlManager.getInstance(mApp).isDataLoadOver()
				&& !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/**
	 * Scans every broadcast the application has sent so far, in any order.
	 */
	private boolean sent(String action) {
		for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private Intent nextStarted() {
		return shadowOf(mApp).getNextStartedActivity();
	}

	@Test
	public void listShowsNewHandRowsUnlockTaskAndTasksWithoutInstalledApps() throws Exception {
		TaskJobs.catalogue(
				main(id("new"), "新手任务", 20, 0,
						side(id("s"), "30", "1.00", "绑定手机", intent(null, "type", "1")),
						side(id("s"), "30", "0.50", "拜师傅", intent(null, "type", "2")),
						side(id("s"), "6", "0", "收徒", intent(null, "type", "3"))),
				main(id("lock"), "解锁赚钱", 50, 0.1, side(id("s"), "70", "0.10", "解锁", intent(null))),
				download("天天记账", "com.example.jizhang"),
				download("已装应用", "com.example.installed"),
				web("看新闻", "0.20"));
		// Installing com.example.installed before the load drops its download task from the list.
		TaskJobs.install(mApp, "com.example.installed");

		NewTaskListActivity a = openList();

		// The new-hand task shows as three side rows, the first under its own row name, then the
		// unlock task and the tasks left; 已装应用 is absent because its app is installed.
		assertEquals("[登陆, 拜师傅, 收徒, 解锁赚钱, 天天记账, 看新闻]", rowNames(a).toString());
		assertEquals("¥0.10 >", ((TextView) a.findViewById(App.id("layout_text_task_income"))).getText().toString());
		// The load is expected to send this broadcast action.
		assertTrue(sent("om.lf.linghua.tasknumchange"));
		// the new-hand task and the unlock task are kept apart from the list
		assertEquals("[天天记账, 看新闻]", names(TaskControlManager.getInstance(mApp).getTaskList()));
		assertEquals("新手任务", TaskControlManager.getInstance(mApp).getNewHandTask().getName());
		assertEquals("解锁赚钱", TaskControlManager.getInstance(mApp).getUnLockTask().getName());
	}

	private static String names(List<MainTask> list) {
		List<String> names = new ArrayList<String>();
		for (MainTask t : list) {
			names.add(t.getName());
		}
		return names.toString();
	}

	@Test
	public void tappingRowsOpensTheirScreens() throws Exception {
		TaskJobs.catalogue(
				main(id("new"), "新手任务", 20, 0,
						side(id("s"), "30", "1.00", "绑定手机", intent(null, "type", "1")),
						side(id("s"), "30", "0.50", "拜师傅", intent(null, "type", "2")),
						side(id("s"), "6", "0", "收徒", intent(null, "type", "3"))),
				web("看新闻", "0.20"));
		NewTaskListActivity a = openList();
		// Discards any start made while the list opened, so each tap below reads its own start.
		nextStarted();

		// Row 0 leads to the login screen, carrying a jump to BindPhoneActivity.
		row(a, 0).performClick();
		Intent login = nextStarted();
		assertEquals(QQWXLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("BindPhoneActivity", login.getStringExtra("jump"));

		row(a, 1).performClick();
		assertEquals("请先用手机号登录", ShadowToast.getTextOfLatestToast());

		row(a, 2).performClick();
		assertEquals(InviteFriendActivity.class.getName(), nextStarted().getComponent().getClassName());

		row(a, 3).performClick();
		Intent task = nextStarted();
		assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
		assertEquals("list", task.getStringExtra("from"));
		assertEquals("看新闻", TaskControlManager.getInstance(mApp).getTask().getName());

		// the user binds a phone and QQ (the kept user changes in place): the first row, drawn
		// again into the recycled view of another row, opens nothing
		UserManager.getInstance(mApp).getUser().setAccount("13800138000");
		UserManager.getInstance(mApp).getUser().setQqOpenId("qq-open-id");
		ListView list = (ListView) a.findViewById(App.id("layout_list"));
		// Row 2's view is passed back in as convertView; the rebound first row must open nothing
		// now that the account is bound.
		list.getAdapter().getView(0, row(a, 2), list).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void firstDayCapCountsTasksFinishedToday() throws Exception {
		// a first-day cap of 3 set by the server's configuration; one task is done already today
		mApp.getSharedPreferences("spf_task_info", 0).edit().putInt("spf_task_key_task_num_first", 3).commit();
		JSONObject done = web("一", "0.10");
		TaskJobs.catalogue(done, web("二", "0.10"), web("三", "0.10"), web("四", "0.10"), web("五", "0.10"));
		StartUpChainTest.login(mApp);
		// The claim returns null here and counts as a task done today: the cap of 3 less one done
		// leaves two slots, filled by 二 and 三, with 一 left out as done.
		assertNull(TaskJobs.claim(mApp, done, 0));

		assertEquals("[二, 三]", names(TaskJobs.load(mApp)));
	}

	@Test
	public void laterDaysCapAtFiveAndTomorrowShowsTheRest() throws Exception {
		// Yesterday's date in the yyyyMMdd form the app stores, kept as the first-install day so
		// that today counts as a later day.
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
		mApp.getSharedPreferences("spf_task_info", 0).edit()
				.putInt("spf_task_key_first_install", Integer.parseInt(yesterday)).commit();
		TaskJobs.catalogue(web("一", "0.10"), web("二", "0.10"), web("三", "0.10"), web("四", "0.10"),
				web("五", "0.10"), web("六", "0.20"), web("七", "0.30"));

		NewTaskListActivity a = openList();
		// Seven tasks are capped to five, and the header sums them: 5 × 0.10 gives ¥0.50.
		assertEquals("[一, 二, 三, 四, 五]", rowNames(a).toString());
		assertEquals("¥0.50 >", ((TextView) a.findViewById(App.id("layout_text_task_income"))).getText().toString());

		a.findViewById(App.id("layout_tomorry")).performClick();
		Intent intent = nextStarted();
		assertEquals(TomorryTaskActivity.class.getName(), intent.getComponent().getClassName());
		TomorryTaskActivity t = Robolectric.buildActivity(TomorryTaskActivity.class, intent).setup().get();
		GridView grid = (GridView) t.findViewById(App.id("layout_gridview"));
		// The two tasks over the cap, 六 at 0.20 and 七 at 0.30, are listed for tomorrow; tapping
		// one only shows a toast.
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("¥ 0.20", ((TextView) first.findViewById(App.id("layout_text_task_income"))).getText().toString());
		first.performClick();
		assertEquals("六  明日可做", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstLoadKeepsItsDaySoTheNextDayGetsTheLaterCap() throws Exception {
		TaskJobs.catalogue(web("一", "0.10"), web("二", "0.10"), web("三", "0.10"), web("四", "0.10"),
				web("五", "0.10"), web("六", "0.10"), web("七", "0.10"));
		// With no first-install day stored, the first load shows all seven and stores today's
		// yyyyMMdd as the first day.
		assertEquals(7, TaskJobs.load(mApp).size());
		int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		assertEquals(today, mApp.getSharedPreferences("spf_task_info", 0).getInt("spf_task_key_first_install", -1));

		// the app started again on the next day, by its own clock
		TaskJobs.freshProcess();
		// The SaveTime singleton is swapped by reflection for a clock one day ahead, so the next
		// load thinks a day has passed.
		Field clock = SaveTime.class.getDeclaredField("mInstance");
		clock.setAccessible(true);
		clock.set(null, new SaveTime() {
			@Override
			public long currentTimeMillis() {
				return System.currentTimeMillis() + 86400000L;
			}
		});
		try {
			// On the next day the cap of five applies, and the stored first day stays the day of
			// the first load.
			assertEquals("[一, 二, 三, 四, 五]", names(TaskJobs.load(mApp)));
			assertEquals(today, mApp.getSharedPreferences("spf_task_info", 0).getInt("spf_task_key_first_install", -1));
		} finally {
			// The field is cleared in finally, so the shifted clock is dropped even when an
			// assertion fails.
			clock.set(null, null);
		}
	}

	@Test
	public void signTaskComingDueIsCountedForTomorrow() throws Exception {
		TaskJobs.install(mApp, "com.example.sign");
		TaskJobs.catalogue(main(id("sign"), "每日签到", 30, 0.1,
				side(id("s"), "20", "0.10", "签到", intent("com.example.sign")).put("day_interval", 2)));
		NewTaskListActivity a = openList();
		assertEquals("[每日签到]", rowNames(a).toString());
		assertEquals("¥0.10 >", ((TextView) a.findViewById(App.id("layout_text_task_income"))).getText().toString());
	}

	@Test
	public void failedOnlineParamsFailTheLoadAndTheNextLoadRuns() throws Exception {
		TaskJobs.catalogue(web("看新闻", "0.20"));
		// Removing the "online" config makes the load fail; finally puts it back whatever happens.
		Object online = StubServer.state().config.remove("online");
		try {
			TaskJobs.load(mApp);
			// This is thrown only if the load succeeds; it is not an AssertionError, so the catch
			// lets it through and the test fails.
			throw new IllegalStateException("loaded");
		} catch (AssertionError e) {
			assertEquals("task load failed", e.getMessage());
		} finally {
			StubServer.state().config.put("online", online);
		}
		// After the config is restored, a second load runs and returns the task, so the failed
		// load does not block the next one.
		assertEquals("[看新闻]", names(TaskJobs.load(mApp)));
	}

	/**
	 * Success and error both add one to the shared counter, so a waiting test sees every answer
	 * whatever its outcome.
	 */
	private static <T> DataResponse<T> answered(final int[] count) {
		return new DataResponse<T>() {
			@Override
			public void onSuccess(T t) {
				count[0]++;
			}

			@Override
			public void onErr(int status, String err) {
				count[0]++;
			}
		};
	}

	@Test
	public void taskRequestsWithoutAUserAreAnswered() {
		// a fresh install: no user is kept yet
		int[] answers = new int[1];
		HomeTaskManager.getInstance(mApp).requestThirdTaskData(answered(answers));
		HomeTaskManager.getInstance(mApp).requestTaskData(answered(answers));
		Idle.until(() -> answers[0] == 2);
	}

	@Test
	public void pendingScreenshotTaskWithoutStoredDataIsLeftOut() throws Exception {
		JSONObject kept = main(id("up"), "晒截图", 80, 0.4, side(id("s"), "100", "0.40", "上传截图", intent(null)));
		// Stored data is written only for kept; the pending upload list also names "gone", which
		// has none.
		TaskFlowManager.getInstance(mApp).writeTaskJson(mApp, kept.getString("task_id"), kept.toString());
		mApp.getSharedPreferences("spf_task_info", 0).edit()
				.putString("upload_image_task_id", "gone," + kept.getString("task_id")).commit();
		TaskJobs.catalogue(web("看新闻", "0.20"));
		// kept is added after the catalogue's own task, and "gone" is left out.
		assertEquals("[看新闻, 晒截图]", names(TaskJobs.load(mApp)));
	}

	@Test
	public void duoMengWallAnswersEveryLoad() {
		StartUpChainTest.login(mApp);
		int[] answers = new int[1];
		DataResponse<Boolean> counted = answered(answers);
		DuoMengTaskTuis wall = new DuoMengTaskTuis(mApp);
		// The same listener is reused, so the counter must reach 1, 2 and 3 as each init is
		// answered: twice on one instance and once on a new one.
		wall.init(mApp, counted);
		Idle.until(() -> answers[0] == 1);
		// the list reloaded later, and by a new task source
		wall.init(mApp, counted);
		Idle.until(() -> answers[0] == 2);
		DuoMengTaskTuis again = new DuoMengTaskTuis(mApp);
		again.init(mApp, counted);
		Idle.until(() -> answers[0] == 3);
		assertNotNull(again.getDataSource());
	}

	@Test
	public void failedLoadShowsTheFailViewAndRetryReloads() throws Exception {
		TaskJobs.catalogue(web("看新闻", "0.20"));
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A disconnected active network makes the first load fail.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

		NewTaskListActivity a = Robolectric.buildActivity(NewTaskListActivity.class).setup().get();
		RelativeLayout msg = (RelativeLayout) a.findViewById(App.id("layout_show_msg"));
		// The fail view replaces the list, which is hidden.
		Idle.until(() -> msg.getChildCount() == 1);
		assertTrue(msg.getChildAt(0) instanceof RequestFailView);
		assertEquals(View.GONE, a.findViewById(App.id("layout_list")).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Clicking the fail view removes it at once, which is checked before any wait; the reload
		// then runs, and the wait dialog closing marks its end.
		msg.getChildAt(0).performClick();
		assertEquals(0, msg.getChildCount());
		Idle.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[看新闻]", rowNames(a).toString());
		assertEquals(View.VISIBLE, a.findViewById(App.id("layout_list")).getVisibility());
	}
}
