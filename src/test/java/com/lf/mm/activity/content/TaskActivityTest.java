/*
 * Drives TaskActivity under Robolectric through each kind of task, against StubServer, and checks
 * button labels, the activities started and the change in balance. Each test follows the same
 * path. It builds a catalogue with TaskJobs.main and side, loads it and records the balance. It
 * then opens the activity with a task set as current in TaskControlManager. Next it feeds in
 * platform events (installs, package-added, the app in front, activity results, pause and resume
 * passes) and waits through Idle until the expected state shows. Balances are always compared to
 * the value read before the task, within 0.001, because they are doubles.
 */
package com.lf.mm.activity.content;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.task.TaskJobs;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.user.UserManager;
import com.lf.mm.control.user.bean.ScreenUser;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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
 * Doing a task: TaskActivity opened on a task of each type, its fragment's button, the handler of
 * the side task, and the income the server replacement credits.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

	private Application mApp;

	/**
	 * Controller of the activity last built by open(), kept so a test can recreate that same
	 * activity as a rotation would.
	 */
	private ActivityController<TaskActivity> mOpened;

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

	/** Opens the task as a tap in the task list does. */
	private TaskActivity open(MainTask task) {
		// The current task has to be set before setup(), because the activity reads it while it is
		// being created.
		TaskControlManager.getInstance(mApp).setCurTask(task);
		// A row tap in the task list puts the same "from" value of "list" in its intent, as
		// TaskListScreenTest checks.
		Intent intent = new Intent(mApp, TaskActivity.class).putExtra("from", "list");
		mOpened = Robolectric.buildActivity(TaskActivity.class, intent).setup();
		TaskActivity a = mOpened.get();
		// Labels and clicks need the bottom button, which may be added only after the task view is
		// drawn, so every caller waits for it here first.
		Idle.until(() -> a.findViewById(App.id("ssmm_task_layout_bottom")) != null);
		return a;
	}

	private static void click(TaskActivity a, String id) {
		a.findViewById(App.id(id)).performClick();
	}

	private static String text(TaskActivity a, String id) {
		return ((TextView) a.findViewById(App.id(id))).getText().toString();
	}

	/**
	 * Labels can change after background work, so the check is retried through Idle until it
	 * matches instead of being read once.
	 */
	private static void untilText(TaskActivity a, String id, String expected) {
		Idle.until(() -> expected.equals(text(a, id)));
	}

	/**
	 * Each call pops one recorded activity start, so tests also call it just to discard starts
	 * they do not inspect.
	 */
	private Intent nextStarted() {
		return shadowOf(mApp).getNextStartedActivity();
	}

	/**
	 * Compares against the latest toast only, so an earlier toast with the same text does not
	 * satisfy a later wait.
	 */
	private static void untilToast(String text) {
		Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadAndTryCreditsOnceAfterInstallAndExperience() throws Exception {
		String pkg = "com.example.jizhang";
		JSONObject t = main(id("dl"), "天天记账", 30, 0.5,
				side(id("s"), "10", "0.50", "下载安装并体验", intent(pkg))
						.put("src_url", "https://api.example/files/jizhang.apk"));
		TaskJobs.catalogue(t);
		MainTask task = TaskJobs.find(TaskJobs.load(mApp), t.getString("task_id"));
		double before = TaskJobs.balance(mApp);
		TaskActivity a = open(task);
		untilText(a, "ssmm_task_text_bottom_install", "立即下载");
		// the accessibility service is on: it has seen this app in front
		TaskJobs.foreground(mApp.getPackageName());

		// Tapping starts the download; the test waits both for side task status -3 and for the
		// label to move from the download prompt to the install prompt.
		click(a, "ssmm_task_layout_bottom");
		SideTask download = task.getSideTasks().get(0);
		Idle.until(() -> download.getTaskStatus() == -3);
		untilText(a, "ssmm_task_text_bottom_install", "立即安装");

		// the platform installs the app; it is then opened and used
		TaskJobs.install(mApp, pkg);
		TaskJobs.packageAdded(mApp, pkg);
		TaskJobs.foreground(pkg);
		Idle.until(download::isFinished);
		assertEquals(before + 0.5, TaskJobs.balance(mApp), 0.001);
		// A second claim of the same task returns non-null while the balance stays at before +
		// 0.5, so the reward is paid once.
		assertNotNull(TaskJobs.claim(mApp, t, 0));
		assertEquals(before + 0.5, TaskJobs.balance(mApp), 0.001);
	}

	@Test
	public void marketRouteCreditsTheTaskThatSentTheUserThere() throws Exception {
		// The market app is installed so that the platform route has a market to send the user to.
		TaskJobs.install(mApp, "com.tencent.android.qqdownloader");
		String pkg = "com.example.market";
		JSONObject other = main(id("dl"), "天天记账", 30, 0.5, side(id("s"), "10", "0.50", "下载", intent("com.example.jizhang")));
		JSONObject t = main(id("dl"), "市场下载", 30, 0.4, side(id("s"), "10", "0.40", "去市场下载并体验",
				intent(pkg, "platform", "qq").put("action", "platform")));
		TaskJobs.catalogue(other, t);
		List<MainTask> list = TaskJobs.load(mApp);
		// another download task was chosen first in this process
		TaskControlManager.getInstance(mApp).setSideTask(TaskJobs.find(list, other.getString("task_id")).getSideTasks().get(0));
		MainTask task = TaskJobs.find(list, t.getString("task_id"));
		double before = TaskJobs.balance(mApp);
		TaskActivity a = open(task);
		TaskJobs.foreground(mApp.getPackageName());
		click(a, "ssmm_task_layout_bottom");
		// The platform action opens the market page for the package instead of downloading a file.
		assertEquals("market://details?id=" + pkg, nextStarted().getDataString());

		TaskJobs.install(mApp, pkg);
		TaskJobs.packageAdded(mApp, pkg);
		TaskJobs.foreground(pkg);
		Idle.until(task.getSideTasks().get(0)::isFinished);
		assertEquals(before + 0.4, TaskJobs.balance(mApp), 0.001);
	}

	@Test
	public void signInCreditsOncePerDay() throws Exception {
		String pkg = "com.example.sign";
		// With the app already installed, the label is the sign-in prompt, not a download prompt.
		TaskJobs.install(mApp, pkg);
		JSONObject t = main(id("sign"), "每日签到", 30, 0.1,
				side(id("s"), "20", "0.10", "打开签到", intent(pkg)));
		TaskJobs.catalogue(t);
		MainTask task = TaskJobs.find(TaskJobs.load(mApp), t.getString("task_id"));
		double before = TaskJobs.balance(mApp);
		TaskActivity a = open(task);
		untilText(a, "ssmm_task_text_bottom_install", "去签到");
		TaskJobs.foreground(pkg);

		click(a, "ssmm_task_layout_bottom");
		// The tap launches the target app itself; credit follows once it is in front.
		assertEquals(pkg, nextStarted().getComponent().getPackageName());
		SideTask sign = task.getSideTasks().get(0);
		Idle.until(sign::isFinished);
		assertEquals(before + 0.1, TaskJobs.balance(mApp), 0.001);
		assertNotNull(TaskJobs.claim(mApp, t, 0));
	}

	@Test
	public void signedTasksTappedAgainInTheListShowNothingLeftAndCreditNothing() throws Exception {
		TaskJobs.install(mApp, "com.example.sign1");
		TaskJobs.install(mApp, "com.example.sign2");
		TaskJobs.catalogue(main(id("sign"), "签到一", 30, 0.1, side(id("s"), "20", "0.10", "打开签到", intent("com.example.sign1"))),
				main(id("sign"), "签到二", 30, 0.1, side(id("s"), "20", "0.10", "打开签到", intent("com.example.sign2"))));
		NewTaskListActivity list = Robolectric.buildActivity(NewTaskListActivity.class).setup().get();
		Idle.until(() -> TaskControlManager.getInstance(mApp).isDataLoadOver() && !ShadowDialog.getLatestDialog().isShowing());
		ListView rows = (ListView) list.findViewById(App.id("layout_list"));
		double before = TaskJobs.balance(mApp);
		// Each pass signs one row's task and then taps the same row again; two tasks at 0.1 give
		// the before + 0.2 asserted after the loop, so the second taps credit nothing.
		for (int i = 0; i < 2; i++) {
			MainTask task = (MainTask) rows.getAdapter().getItem(i);
			rows.getAdapter().getView(i, null, rows).performClick();
			// The row tap only records an intent; the test builds the TaskActivity from that
			// intent itself.
			TaskActivity a = Robolectric.buildActivity(TaskActivity.class, nextStarted()).setup().get();
			untilText(a, "ssmm_task_text_bottom_install", "去签到");
			TaskJobs.foreground(task.getSideTasks().get(0).getAppPackage());
			click(a, "ssmm_task_layout_bottom");
			nextStarted();
			Idle.until(task::isFinished);

			// The finished task keeps its place in the adapter, so row i still leads to it.
			assertEquals(task, rows.getAdapter().getItem(i));
			rows.getAdapter().getView(i, null, rows).performClick();
			TaskActivity again = Robolectric.buildActivity(TaskActivity.class, nextStarted()).setup().get();
			// A finished task opens without the bottom button, and the i-know button closes the
			// screen instead.
			assertNull(again.findViewById(App.id("ssmm_task_layout_bottom")));
			click(again, "text_i_know");
			assertTrue(again.isFinishing());
		}
		assertEquals(before + 0.2, TaskJobs.balance(mApp), 0.001);
	}

	@Test
	public void webBrowseNeedsItsTimeThenCredits() throws Exception {
		// Only shortVisit carries task_time 60; visit has none.
		JSONObject shortVisit = main(id("web"), "看长文", 40, 0.3,
				side(id("s"), "60", "0.30", "浏览一分钟", page("https://api.example/help/earn.html")).put("task_time", 60));
		JSONObject visit = main(id("web"), "看新闻", 40, 0.2,
				side(id("s"), "60", "0.20", "浏览网页", page("https://api.example/help/earn.html")));
		TaskJobs.catalogue(shortVisit, visit);
		List<MainTask> list = TaskJobs.load(mApp);
		double before = TaskJobs.balance(mApp);

		TaskActivity a = open(TaskJobs.find(list, shortVisit.getString("task_id")));
		// The button reads 浏览网页 here, not this side task's own title 浏览一分钟.
		untilText(a, "ssmm_task_layout_bottom", "浏览网页");
		click(a, "ssmm_task_layout_bottom");
		Intent page = nextStarted();
		assertEquals(WebTaskActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://api.example/help/earn.html", page.getDataString());
		ActivityController<WebTaskActivity> web = Robolectric.buildActivity(WebTaskActivity.class, page).setup();
		// Closing the page at once is short of the 60 seconds, so a toast asks for a one-minute
		// visit and the balance stays at before.
		web.pause().stop().destroy();
		untilToast("需要浏览1分钟才能获取收益");
		assertEquals(before, TaskJobs.balance(mApp), 0.001);

		TaskActivity b = open(TaskJobs.find(list, visit.getString("task_id")));
		click(b, "ssmm_task_layout_bottom");
		Robolectric.buildActivity(WebTaskActivity.class, nextStarted()).setup();
		// Reading the income text before the wait lets the test notice the update without knowing
		// its new wording.
		String shown = text(b, "text_cur_income");
		Idle.until(() -> !shown.equals(text(b, "text_cur_income")));
		// This page is only set up and never closed, yet the balance reaches before + 0.2, all of
		// it from this visit, since the first one credited nothing.
		assertEquals(before + 0.2, TaskJobs.balance(mApp), 0.001);
	}

	@Test
	public void praiseCreditsOnlyAfterTwentySecondsInTheMarket() throws Exception {
		TaskJobs.install(mApp, "com.tencent.android.qqdownloader");
		JSONObject t = main(id("praise"), "给个好评", 100, 0.3, side(id("s"), "90", "0.30", "写好评",
				intent(null, "package", "com.example.jizhang", "platform", "qq")));
		TaskJobs.catalogue(t);
		MainTask task = TaskJobs.find(TaskJobs.load(mApp), t.getString("task_id"));
		double before = TaskJobs.balance(mApp);
		// The controller is built before setCurTask and set up after it, which shows the current
		// task is read during setup and not when the controller is made.
		ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class,
				new Intent(mApp, TaskActivity.class).putExtra("from", "list"));
		TaskControlManager.getInstance(mApp).setCurTask(task);
		TaskActivity a = c.setup().get();
		Idle.until(() -> a.findViewById(App.id("ssmm_task_layout_bottom")) != null);
		untilText(a, "ssmm_task_text_bottom_install", "去评价");
		TaskJobs.foreground(mApp.getPackageName());

		click(a, "ssmm_task_layout_bottom");
		Intent market = nextStarted();
		assertEquals("market://details?id=com.example.jizhang", market.getDataString());
		// The market intent is aimed at the installed market app, and its data names the package
		// to be reviewed.
		assertEquals("com.tencent.android.qqdownloader", market.getPackage());
		// Returning at once (pause then resume) is judged too short: a toast says the review must
		// be written first and nothing is credited.
		c.pause().resume();
		untilToast("写完评论才能给收益");

		// back to the market for the review: judged once, on the return
		click(a, "ssmm_task_layout_bottom");
		nextStarted();
		// Just over twenty seconds pass in the market before this return, so it is credited with
		// 0.3.
		Idle.settle(20500);
		c.pause().resume();
		Idle.until(() -> TaskJobs.balance(mApp) > before);
		assertEquals(before + 0.3, TaskJobs.balance(mApp), 0.001);
		// A further return two seconds later must not judge again: the latest toast stays the one
		// from the credited return.
		String shown = ShadowToast.getTextOfLatestToast();
		c.pause().resume();
		Idle.settle(2000);
		assertEquals(shown, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareCreditsWhenTheShareSucceeds() throws Exception {
		TaskJobs.install(mApp, "com.tencent.mobileqq");
		JSONObject t = main(id("share"), "分享赚钱", 90, 0.2, side(id("s"), "40", "0.20", "分享到QQ空间",
				intent(null, "platform", "qzone",
				"url", "https://api.example/s.html", "params", "invite_code", "title", "赚钱", "content", "一起")));
		TaskJobs.catalogue(t);
		MainTask task = TaskJobs.find(TaskJobs.load(mApp), t.getString("task_id"));
		double before = TaskJobs.balance(mApp);
		TaskActivity a = open(task);
		untilText(a, "ssmm_task_layout_bottom", "去分享");

		// The share is credited without leaving the screen; the test waits for the income text to
		// change, then expects before + 0.2.
		click(a, "ssmm_task_layout_bottom");
		String shown = text(a, "text_cur_income");
		Idle.until(() -> !shown.equals(text(a, "text_cur_income")));
		assertEquals(before + 0.2, TaskJobs.balance(mApp), 0.001);
	}

	@Test
	public void aPageTurnedAfterItsTaskIsSignedStillOpens() throws Exception {
		for (String pkg : new String[] { "com.example.sign", "com.tencent.mobileqq", "com.tencent.android.qqdownloader" }) {
			TaskJobs.install(mApp, pkg);
		}
		// The sign task carries an ad_id; after signing it, the screen must still rebuild on
		// recreate.
		JSONObject sign = main(id("sign"), "每日签到", 30, 0.1, side(id("s"), "20", "0.10", "打开签到", intent("com.example.sign")))
				.put("ad_id", "901");
		JSONObject[] pages = { main(id("web"), "看新闻", 40, 0.2, side(id("s"), "60", "0.20", "浏览网页", page("https://api.example/help/earn.html"))),
				main(id("share"), "分享赚钱", 90, 0.2, side(id("s"), "40", "0.20", "分享", intent(null, "platform", "qzone"))),
				main(id("praise"), "给个好评", 100, 0.3, side(id("s"), "90", "0.30", "写好评",
						intent(null, "package", "com.example.jizhang", "platform", "qq"))),
				main(id("up"), "晒截图", 80, 0.4, side(id("s"), "100", "0.40", "上传截图", new JSONObject().put("match", "evaluate"))) };
		TaskJobs.catalogue(sign, pages[0], pages[1], pages[2], pages[3]);
		List<MainTask> list = TaskJobs.load(mApp);
		MainTask signed = TaskJobs.find(list, sign.getString("task_id"));
		TaskActivity a = open(signed);
		TaskJobs.foreground("com.example.sign");
		click(a, "ssmm_task_layout_bottom");
		nextStarted();
		Idle.until(signed::isFinished);
		mOpened.recreate();
		assertNotNull(mOpened.get().findViewById(App.id("ssmm_task_layout_bottom")));
		// For each other task type, the wait on its title confirms that page is on screen. The
		// current task is then switched back to the signed one and the activity recreated, and the
		// bottom button must still be built.
		for (JSONObject page : pages) {
			untilText(open(TaskJobs.find(list, page.getString("task_id"))), "ssmm_task_text_title", page.getString("name"));
			// the lock screen moved on to the signed task, then the phone is turned
			TaskControlManager.getInstance(mApp).setCurTask(signed);
			mOpened.recreate();
			assertNotNull(mOpened.get().findViewById(App.id("ssmm_task_layout_bottom")));
		}
	}

	@Test
	public void screenshotUploadIsReviewedThenClaimedOrRefusedWithReason() throws Exception {
		JSONObject t = main(id("up"), "晒截图", 80, 0.4,
				side(id("s"), "100", "0.40", "上传评论截图", new JSONObject().put("match", "evaluate").put("extras", new JSONObject())));
		TaskJobs.catalogue(t);
		MainTask task = TaskJobs.find(TaskJobs.load(mApp), t.getString("task_id"));
		double before = TaskJobs.balance(mApp);
		// the upload state cannot be loaded: the buttons act as before a first upload
		ScreenUser user = UserManager.getInstance(mApp).getUser();
		String id = user.getUserId();
		user.setUserId("");
		TaskActivity unknown = open(task);
		Idle.until(() -> shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> i.hasExtra("baseloader_status")
				&& t.optString("task_id").equals(i.getStringExtra("task_id")) && !i.getBooleanExtra("baseloader_status", true)));
		// A short settle after the failure broadcast, before the buttons are tapped.
		Idle.settle(100);
		// With the state unknown, tapping both buttons still leads to UploadImageActivity, as
		// before a first upload.
		click(unknown, "ssmm_task_layout_bottom");
		click(unknown, "ssmm_task_layout_bottom_upload");
		assertEquals(UploadImageActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The id is restored so that the next open can load the upload state.
		user.setUserId(id);

		TaskActivity a = open(task);
		untilText(a, "ssmm_task_layout_bottom_upload", "上传截图");

		// pick a screenshot and upload it
		click(a, "ssmm_task_layout_bottom_upload");
		Intent upload = nextStarted();
		assertEquals(UploadImageActivity.class.getName(), upload.getComponent().getClassName());
		ActivityController<UploadImageActivity> uc = Robolectric.buildActivity(UploadImageActivity.class, upload).setup();
		UploadImageActivity u = uc.get();
		// Choosing an image starts an ACTION_PICK for a result, which the test answers with
		// receiveResult.
		u.findViewById(App.id("image_choice_image")).performClick();
		Intent pick = shadowOf(u).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(mApp.getCacheDir(), "shot.png");
		// A 48x80 bitmap written as PNG gives a real picture file to pick.
		Bitmap bitmap = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// a file that is no picture (it decodes to nothing, as on a phone) leaves nothing chosen; a
		// picture picked twice sits where one pick puts it
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(mApp.getCacheDir(), "shot.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("no picture".getBytes());
		}
		shadowOf(u).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		shadowOf(u).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The matrix is copied because comparing u.matrix with itself after the next pick would
		// prove nothing.
		Matrix once = new Matrix(u.matrix);
		shadowOf(u).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertEquals(once, u.matrix);
		// Submitting finishes the upload screen with result code 2, which the test hands on to
		// TaskActivity as the result for the upload intent.
		u.findViewById(App.id("text_bottom")).performClick();
		Idle.until(u::isFinishing);
		assertEquals(2, shadowOf(u).getResultCode());
		shadowOf(a).receiveResult(upload, 2, shadowOf(u).getResultIntent());
		untilText(a, "ssmm_task_layout_bottom_upload", "审核中");
		// While the upload is under review, claiming returns non-null.
		assertNotNull(TaskJobs.claim(mApp, t, 0));

		// refused: the reason comes with the next upload
		JSONObject record = upload(t);
		record.put("status", 3).put("failure_info", "截图不清晰");
		TaskActivity refused = open(task);
		untilText(refused, "ssmm_task_layout_bottom_upload", "审核未通过，重新上传");
		click(refused, "ssmm_task_layout_bottom_upload");
		UploadImageActivity again = Robolectric.buildActivity(UploadImageActivity.class, nextStarted()).setup().get();
		TextView reason = (TextView) again.findViewById(App.id("text_uploadimage_statue"));
		assertEquals(View.VISIBLE, reason.getVisibility());
		assertEquals("截图不清晰", reason.getText().toString());

		// approved: the main button claims the reward
		record.put("status", 2).put("failure_info", "");
		TaskActivity approved = open(task);
		untilText(approved, "ssmm_task_layout_bottom", "领取奖励");
		click(approved, "ssmm_task_layout_bottom");
		SideTask shot = task.getSideTasks().get(0);
		Idle.until(shot::isFinished);
		// Approval pays the side task's 0.40 once, taking the balance to before + 0.4.
		assertEquals(before + 0.4, TaskJobs.balance(mApp), 0.001);
	}

	@Test
	public void screenshotTaskAppFromTheMarketReportsItsOwnInstall() throws Exception {
		TaskJobs.install(mApp, "com.tencent.android.qqdownloader");
		JSONObject[] t = new JSONObject[2];
		// Two tasks, each with match "down" and the market platform action, differing only in the
		// package.
		for (int i = 0; i < 2; i++) {
			t[i] = main(id("up"), "晒截图" + i, 80, 0.4, side(id("s"), "100", "0.40", "市场下载后截图",
					intent("com.example.shot" + i, "platform", "qq").put("action", "platform").put("match", "down")));
		}
		TaskJobs.catalogue(t);
		List<MainTask> list = TaskJobs.load(mApp);
		// Both tasks are opened and tapped, and each sends the user to the market page of its own
		// package.
		for (int i = 0; i < 2; i++) {
			TaskActivity a = open(TaskJobs.find(list, t[i].getString("task_id")));
			untilText(a, "ssmm_task_layout_bottom_upload", "上传截图");
			click(a, "ssmm_task_layout_bottom");
			assertEquals("market://details?id=com.example.shot" + i, nextStarted().getDataString());
		}
		// the second app is installed: its activation is reported
		TaskJobs.install(mApp, "com.example.shot1");
		TaskJobs.packageAdded(mApp, "com.example.shot1");
		String second = t[1].getString("task_id");
		// Only shot1 is installed, so the wait is for an install record in the stub that carries
		// the second task's id.
		Idle.until(() -> StubServer.state().installs.stream().anyMatch(i -> second.equals(i.optString("task_id"))));
	}

	/**
	 * Finds the stub's upload record for this task and for the id of the first entry of its info
	 * array, and fails the test with an AssertionError when there is none.
	 */
	private static JSONObject upload(JSONObject task) throws Exception {
		String entrance = task.getJSONArray("info").getJSONObject(0).getString("id");
		for (JSONObject u : StubServer.state().uploads) {
			if (u.getString("task_id").equals(task.getString("task_id")) && u.getString("entrance_id").equals(entrance)) {
				return u;
			}
		}
		throw new AssertionError("no upload record");
	}

	@Test
	public void offerWallOpensTheWallWithNoOffers() throws Exception {
		// A side income of "-1" shows as "+N" in place of an amount.
		JSONObject t = main(id("wall"), "万普任务墙", 60, 0,
				side(id("s"), "50", "-1", "做墙上的任务", intent(null, "platform", "waps")));
		TaskJobs.catalogue(t);
		TaskActivity a = open(TaskJobs.find(TaskJobs.load(mApp), t.getString("task_id")));
		untilText(a, "ssmm_task_layout_bottom", "进入万普任务墙");
		untilText(a, "ssmm_task_text_earn", "+N");

		click(a, "ssmm_task_layout_bottom");
		untilToast("暂无任务");
	}

	@Test
	public void theNoTaskViewShowsOnceAndGoesWhenATaskOfANewTemplateComes() throws Exception {
		// Built with no intent and no current task, so the no-task view goes into
		// layout_task_info.
		ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class).setup();
		ViewGroup info = (ViewGroup) c.get().findViewById(App.id("layout_task_info"));
		// The extra pause and resume checks the no-task view is added only once: info still holds
		// one child.
		c.pause().resume();
		assertEquals(1, info.getChildCount());
		JSONObject t = main(id("new"), "新玩法", 10, 0.1, side(id("s"), "60", "0.10", "浏览网页", page("https://api.example/help/earn.html")));
		TaskJobs.catalogue(t);
		// A task of a template the screen has not shown before becomes current, and the next
		// resume clears the no-task view, leaving info with no children.
		TaskControlManager.getInstance(mApp).setCurTask(TaskJobs.find(TaskJobs.load(mApp), t.getString("task_id")));
		c.pause().resume();
		assertEquals(0, info.getChildCount());
	}

	@Test
	public void noTaskLeftShowsTheIKnowView() {
		TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
		assertNull(TaskControlManager.getInstance(mApp).getTask());
		click(a, "text_i_know");
		assertTrue(a.isFinishing());
	}
}
