/*
 * Tests how TaskControlManager routes a side task to the handler its MainTask's push factory
 * selects. Each test builds catalogue JSON with TaskJobs, wraps it in a MainTask, sets a factory,
 * and goes through setSideTask, setTaskListener and doTask in that order. Results are observed as
 * toasts, started activities or the strings a listener adds to a list. Several tests first set an
 * unrelated side task to check that a later task is not handed to the handler chosen earlier.
 */
package com.lf.mm.control.task;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lf.mm.activity.content.WebTaskActivity;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.CPCTaskTuis;
import com.lf.mm.control.task.tool.DianRTaskTuis;
import com.lf.mm.control.user.StartUpChainTest;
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
import java.util.concurrent.CopyOnWriteArrayList;

import static com.lf.mm.control.task.TaskJobs.intent;
import static com.lf.mm.control.task.TaskJobs.main;
import static com.lf.mm.control.task.TaskJobs.page;
import static com.lf.mm.control.task.TaskJobs.side;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How TaskControlManager hands a side task to its handler: third-party tasks go to their
 * platform, CPC web tasks fire their clicks and open the landing page, a ZY wall task gets its
 * own handler.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDispatchTest {

	private Application mApp;
	private Activity mActivity;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		TaskJobs.freshProcess();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Binds the manager singleton to this test's activity; without it the singleton would keep
		// the activity of an earlier test.
		TaskControlManager.getInstance(mApp).with(mActivity);
	}

	/**
	 * Assumes the main task has at least one side task; get(0) throws otherwise.
	 */
	private static SideTask first(MainTask task) {
		return task.getSideTasks().get(0);
	}

	private void doTask(SideTask side) {
		TaskControlManager.getInstance(mApp).setSideTask(side);
		// Clearing the listener keeps one from an earlier doTask call receiving this task's
		// events.
		TaskControlManager.getInstance(mApp).setTaskListener(null);
		TaskControlManager.getInstance(mApp).doTask(mActivity);
	}

	/** Does the task with a listener that notes what it hears. */
	private void doTask(SideTask side, List<String> heard) {
		TaskControlManager.getInstance(mApp).setSideTask(side);
		TaskControlManager.getInstance(mApp).setTaskListener(new ITaskListener() {
			public void onProgress(SideTask t, int progress) {
				heard.add("progress");
			}

			public void onFinished(SideTask t) {
				// Finish arrives twice for a download: once after the download, while the task is
				// not yet finished, and once after credit, so isFinished tells the two apart.
				heard.add(t.isFinished() ? "credited" : "downloaded");
			}

			public void onFail(SideTask t, String msg) {
				// The failure message itself is recorded, so tests compare exact texts.
				heard.add(msg);
			}
		});
		TaskControlManager.getInstance(mApp).doTask(mActivity);
	}

	@Test
	public void thirdPartyTaskOpensItsPlatformsWall() throws Exception {
		MainTask task = new MainTask(mApp, main("dr1", "点入任务", 30, 0.2, side("dr1s", "120", "0.20", "下载", intent(null))));
		task.setPushFactory(new DianRTaskTuis(mApp));
		doTask(first(task));
		// An empty package with no extras leaves the third-party handler nothing to open, so it
		// only shows its fixed toast, which is what the wait looks for.
		Idle.until(() -> "暂无任务".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cpcWebTaskFiresItsClicksAndOpensTheLandingPage() throws Exception {
		// Here src_url is an object with landing_url and click_url, and the extras carry the click
		// coordinates down_x 12 and down_y 34 that the click URL's placeholder refers to.
		JSONObject cpc = main("cpc1", "晒铂广告", 40, 0.1, side("cpc1s", "60", "0.10", "看广告",
				intent(null, "down_x", 12, "down_y", 34)).put("src_url",
						new JSONObject().put("landing_url", "https://api.example/help/earn.html")
								.put("click_url", "https://api.example/files/click?x=IT_CLK_PNT_DOWN_X")));
		MainTask task = new MainTask(mApp, cpc);
		task.setPushFactory(new CPCTaskTuis(mApp));
		doTask(first(task));
		Intent page = shadowOf(mApp).getNextStartedActivity();
		assertEquals(WebTaskActivity.class.getName(), page.getComponent().getClassName());
		// The landing page opens in WebTaskActivity, with its URL passed as the showUri extra.
		assertEquals("https://api.example/help/earn.html", page.getStringExtra("showUri"));
	}

	@Test
	public void cpcTasksWithoutTheirClickDataFailInsteadOfCrashing() throws Exception {
		List<String> heard = new ArrayList<>();
		// Type "60" is a web task and "10" a download task; both get src_url as a plain string
		// instead of the object the handler reads its URLs from.
		for (String type : new String[] { "60", "10" }) {
			MainTask task = new MainTask(mApp, main("cpc3" + type, "晒铂广告", 40, 0.1, side("cpc3s" + type, type, "0.10",
					"看广告", intent("com.example.cpc", "down_x", 12)).put("src_url", "https://api.example/help/earn.html")));
			task.setPushFactory(new CPCTaskTuis(mApp));
			doTask(first(task), heard);
		}
		// The exact list proves one failure per task, in the order run, with no progress or finish
		// events.
		assertEquals(Arrays.asList("任务失败", "下载失败"), heard);
		// Neither failed task may open a page.
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void signInAndTryWithTheForegroundUnknownPassInTheirTimeOrEndInAFailure() throws Exception {
		StartUpChainTest.login(mApp);
		TaskJobs.install(mApp, "com.example.sign");
		// A list that takes concurrent adds and reads, so the Idle.until check can read it while
		// callbacks add to it.
		List<String> heard = new CopyOnWriteArrayList<>();
		// Types "20" and "5", each with two configs, give four tasks, and TaskJobs.id keeps their
		// ids unmatched by server records of earlier runs.
		for (String type : new String[] { "20", "5" }) {
			// task_time 1: an empty config passes on the first tick; an activity never seen never does
			for (String cfg : new String[] { "", "activity:com.example.sign.MainActivity" }) {
				MainTask task = new MainTask(mApp, main(TaskJobs.id("sg" + type), "晒铂签到", 30, 0.1, side(TaskJobs.id("sgs"),
						type, "0.10", "打开体验", intent("com.example.sign")).put("task_cfg", cfg)));
				task.setPushFactory(new CPCTaskTuis(mApp));
				doTask(first(task), heard);
			}
		}
		String tip = "任务还未完成哦，请仔细阅读任务要求";
		// Lets 8 seconds of task checking pass, which is more than the one-tick task_time the side
		// tasks carry.
		Idle.settle(8000);
		// the sign-in fails with a toast and is credited by the server; the trial reports to the listener
		Idle.until(() -> ShadowToast.showedToast(tip) && heard.containsAll(Arrays.asList("credited", tip, "downloaded")));
	}

	@Test
	public void cpcDownloadTellsItsListenerOfProgressFinishAndCredit() throws Exception {
		StartUpChainTest.login(mApp);
		String pkg = "com.example.cpc";
		// another download task got this process's first download handler
		TaskControlManager.getInstance(mApp).setSideTask(first(new MainTask(mApp, main("h1", "天天记账", 30, 0.5,
				side("h1s", "10", "0.50", "下载", intent("com.example.jizhang"))))));
		MainTask task = new MainTask(mApp, main("cpc2", "晒铂下载", 30, 0.3, side("cpc2s", "10", "0.30", "下载体验",
				intent(pkg, "down_x", 12)).put("src_url", new JSONObject().put("landing_url", "https://api.example/files/jizhang.apk")
						.put("click_url", "https://api.example/files/click"))));
		task.setPushFactory(new CPCTaskTuis(mApp));
		List<String> heard = new ArrayList<>();
		doTask(first(task), heard);
		// The first finish, with the task not yet finished, marks the end of the download.
		Idle.until(() -> heard.contains("downloaded"));
		assertTrue(heard.contains("progress"));

		// install comes before the broadcast and the foreground event so the package exists on the
		// device when the handler reacts to them.
		TaskJobs.install(mApp, pkg);
		TaskJobs.packageAdded(mApp, pkg);
		TaskJobs.foreground(pkg);
		// Credit follows the install broadcast and the app coming to the front.
		Idle.until(() -> heard.contains("credited"));
	}

	@Test
	public void zyWallTaskIsNotHandedToThePreviousHandler() throws Exception {
		StartUpChainTest.login(mApp);
		MainTask web = new MainTask(mApp, main("w1", "网页", 40, 0.1,
				side("w1s", "60", "0.10", "浏览", page("https://api.example/help/earn.html"))));
		MainTask zy = new MainTask(mApp, main("zy1", "掌易墙", 60, 0,
				side("zy1s", "50", "-1", "做任务", intent(null, "platform", "zy"))));
		// The web task's handler is the previous one; if the ZY task were handed to it, it would
		// open the web page.
		TaskControlManager.getInstance(mApp).setSideTask(first(web));
		doTask(first(zy));
		// No started activity shows that the web page was not opened.
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}
}
