/*
 * Helpers shared by the task tests, all static and keeping state only in two static fields.
 * freshProcess clears named singletons by reflection so each test starts as a new process would.
 * catalogue and restoreCatalogue swap StubServer's task array and put the first saved copy back.
 * main, side, intent and page build the JSON of that catalogue. load, claim and balance drive the
 * app's managers and block on Idle.until until a callback answers. install, packageAdded and
 * foreground play the device's part: a package with a launcher activity, the install broadcast and
 * an accessibility window event.
 */
package com.lf.mm.control.task;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;

import com.lf.mm.control.ITaskLoadListener;
import com.lf.mm.control.TaskControlManager;
import com.lf.mm.control.money.IncomeManager;
import com.lf.mm.control.money.bean.IncomeSnapshot;
import com.lf.mm.control.task.bean.MainTask;
import com.lf.mm.control.task.bean.SideTask;
import com.lf.mm.control.task.tool.TaskAccessibilityService;
import com.lf.mm.control.tool.DataResponse;
import com.lf.mm.control.user.StartUpChainTest;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the task jobs (not a test): a fresh process, tasks put in the server
 * replacement's catalogue, the task list loaded through TaskControlManager, apps installed on the
 * device, the foreground app as the accessibility service reports it.
 */
public final class TaskJobs {

	/**
	 * Counter appended by id so two calls in the same millisecond still differ.
	 */
	private static int sSerial;
	/**
	 * Catalogue as it was before the first catalogue call; null when nothing is saved.
	 */
	private static JSONArray sSavedTasks;

	private TaskJobs() {
	}

	/** Forgets the singletons a previous test of this JVM left, as a new process would. */
	public static void freshProcess() {
		// Clears the user side first, then the task side.
		StartUpChainTest.freshProcess();
		for (String name : new String[] { "com.lf.mm.control.task.tool.HomeTaskManager",
				"com.lf.mm.control.task.tool.IncomeAllocationManager", "com.lf.mm.control.task.tool.TaskLooperUtil",
				"com.lf.mm.control.task.tool.CurPackageMsg", "com.lf.mm.control.TaskFlowManager",
				"com.lf.mm.control.task.TaskOmissionsManager", "com.lf.mm.control.task.TaskExtendedConditionManager",
				"com.lf.mm.control.task.TaskDownload", "com.lf.mm.control.task.TaskHomeDownload",
				"com.lf.dbutil.tool.app.PackageRecordManager", "com.lf.controler.tools.download.ApkDownloadManager",
				"com.lf.controler.tools.NetWorkManager", "com.lf.controler.tools.SaveTime" }) {
			try {
				Class<?> c = Class.forName(name);
				for (Field f : c.getDeclaredFields()) {
					// Only static, non-final, object-typed fields whose type is in a com. package
					// are nulled, so constants and primitive counters survive; a listed class that
					// cannot be loaded is skipped.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
							&& !f.getType().isPrimitive() && f.getType().getName().startsWith("com.")) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				// not in this build
			}
		}
		try {
			// a new process initialises the DuoMeng SDK again
			Field f = Class.forName("com.lf.mm.control.task.tool.DuoMengTaskTuis").getDeclaredField("isInited");
			f.setAccessible(true);
			f.set(null, false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Replaces the server's task catalogue with these main tasks (put back by restoreCatalogue). */
	public static void catalogue(JSONObject... tasks) {
		JSONArray all = StubServer.state().tasks;
		// Saves only on the first call, so repeated calls keep the original catalogue and never a
		// replaced one.
		if (sSavedTasks == null) {
			sSavedTasks = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				sSavedTasks.put(all.opt(i));
			}
		}
		// Empties the array in place so StubServer, which holds this same array, sees the change.
		while (all.length() > 0) {
			all.remove(0);
		}
		for (JSONObject t : tasks) {
			all.put(t);
		}
	}

	/**
	 * Does nothing when no catalogue was saved.
	 */
	public static void restoreCatalogue() {
		if (sSavedTasks != null) {
			// catalogue() with no tasks empties the array; the saved entries are then appended and
			// the save cleared so the next catalogue call saves anew.
			catalogue();
			for (int i = 0; i < sSavedTasks.length(); i++) {
				StubServer.state().tasks.put(sSavedTasks.opt(i));
			}
			sSavedTasks = null;
		}
	}

	/** A unique id, so records of earlier tests on the server never match. */
	public static String id(String name) {
		// For name "sg20", a clock ending in 12345 and serial 0, this gives "h5sg20123450".
		return "h5" + name + System.currentTimeMillis() % 100000 + (sSerial++);
	}

	/** A main task of the catalogue. */
	public static JSONObject main(String id, String name, int template, double money, JSONObject... sides)
			throws Exception {
		JSONArray info = new JSONArray();
		for (JSONObject s : sides) {
			info.put(s);
		}
		// template is stored as a string and money as a number, with status 1 and filter_status 0.
		return new JSONObject().put("task_id", id).put("name", name).put("icon", "").put("bg_img", "")
				.put("money", money).put("template", "" + template).put("status", 1).put("filter_status", 0)
				.put("info", info);
	}

	/** A side task (one entry of "info"). */
	public static JSONObject side(String id, String type, String income, String text, JSONObject intent)
			throws Exception {
		// Each side task can be done once (number 1), every day (day_interval 1), with task_time
		// 1.
		return new JSONObject().put("id", id).put("type_id", type).put("income_number", income).put("text", text)
				.put("sub_text", text).put("intent", intent).put("number", 1).put("day_interval", 1)
				.put("task_time", 1).put("status", 1);
	}

	/** A side task's intent: its app package (or null) and extras as name, value pairs. */
	public static JSONObject intent(String pkg, Object... extras) throws Exception {
		JSONObject e = new JSONObject();
		// Reads the extras as key and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException, and a key that is not a String throws
		// ClassCastException.
		for (int i = 0; i < extras.length; i += 2) {
			e.put((String) extras[i], extras[i + 1]);
		}
		// A null package is stored as an empty string rather than left out.
		return new JSONObject().put("package", pkg == null ? "" : pkg).put("extras", e);
	}

	/** The intent of a side task that opens a web page. */
	public static JSONObject page(String url) throws Exception {
		// Has a data URL and no package key.
		return new JSONObject().put("data", url).put("extras", new JSONObject());
	}

	/** Loads the task list as the list screen does and returns it. */
	public static List<MainTask> load(Application app) {
		// over[0] means success, over[1] failure; taskAdd is ignored because the list is read from
		// the manager afterwards.
		final boolean[] over = new boolean[2];
		TaskControlManager.getInstance(app).refreshTask(new ITaskLoadListener() {
			@Override
			public void taskAdd(List<MainTask> list) {
			}

			@Override
			public void onSuccess() {
				over[0] = true;
			}

			@Override
			public void onFail() {
				over[1] = true;
			}
		});
		Idle.until(() -> over[0] || over[1]);
		if (over[1]) {
			// Turns a failed load into a test failure here rather than a timeout later.
			throw new AssertionError("task load failed");
		}
		return TaskControlManager.getInstance(app).getTaskList();
	}

	/** Claims a side task's income as the task handlers do; the server's refusal, or null. */
	public static String claim(Application app, JSONObject main, int side) throws Exception {
		JSONObject s = main.getJSONArray("info").getJSONObject(side);
		SideTask task = new SideTask();
		task.setMainId(main.getString("task_id"));
		task.setId(s.getString("id"));
		task.setTaskTypeId(s.getString("type_id"));
		// Holds "" for success and the message for a refusal; null means no answer yet.
		final Object[] answer = new Object[1];
		IncomeManager.getInstance(app).requestCompletedTasks(task, new DataResponse<Boolean>() {
			@Override
			public void onSuccess(Boolean t) {
				answer[0] = "";
			}

			@Override
			public void onErr(int status, String err) {
				// A refusal without a message becomes "?", so the wait still ends and the caller
				// still gets a non-null refusal.
				answer[0] = err == null ? "?" : err;
			}
		});
		Idle.until(() -> answer[0] != null);
		// So a caller gets null for a granted claim and, say, "?" for a refusal with no message.
		return "".equals(answer[0]) ? null : (String) answer[0];
	}

	/** The user's balance on the server, as the app reads it. */
	public static double balance(Application app) {
		final Object[] answer = new Object[1];
		IncomeManager.getInstance(app).requestIncomeSnapshot(new DataResponse<IncomeSnapshot>() {
			@Override
			public void onSuccess(IncomeSnapshot t) {
				answer[0] = t.getMoney();
			}

			@Override
			public void onErr(int status, String err) {
				// The error is kept and thrown on the test thread after the wait, rather than
				// inside the callback.
				answer[0] = new AssertionError(err);
			}
		});
		Idle.until(() -> answer[0] != null);
		if (answer[0] instanceof AssertionError) {
			throw (AssertionError) answer[0];
		}
		// The snapshot's money is parsed as a String, so "1.5" gives 1.5.
		return Double.parseDouble((String) answer[0]);
	}

	/**
	 * Returns the first task with this id, or null when none matches.
	 */
	public static MainTask find(List<MainTask> list, String id) {
		for (MainTask t : list) {
			if (t.getId().equals(id)) {
				return t;
			}
		}
		return null;
	}

	/** The device gets the app (with a launcher activity), as the platform installer would. */
	public static void install(Application app, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		// A MainActivity with a MAIN and LAUNCHER filter makes the package's launch intent
		// resolvable.
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** The system's broadcast for a newly installed package. */
	public static void packageAdded(Application app, String pkg) {
		// Uses the package: URI the install broadcast carries, so receivers can read the package
		// name.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** The accessibility service sees this app's window come to the front. */
	public static void foreground(String pkg) {
		// A new service instance is set up for each call.
		AccessibilityService service = Robolectric.setupService(TaskAccessibilityService.class);
		// A window-state change naming pkg.MainActivity is the event that marks this app as the
		// one in front.
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		event.setPackageName(pkg);
		event.setClassName(pkg + ".MainActivity");
		service.onAccessibilityEvent(event);
	}
}
