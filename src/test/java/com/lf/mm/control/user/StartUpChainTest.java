/*
 * Resets the app's singletons by reflection so each test starts as a new process would, then
 * drives the start-up chain through GeneralManager against StubServer. Results are checked through
 * the broadcasts the Robolectric shadow application records. freshProcess and login are public
 * static so other test classes can reuse them, and setUp must start the stub server before the
 * singletons are rebuilt. One test follows a successful login through income and goods and back
 * after a simulated restart; the other blanks the stored device id and checks that the refusal
 * reaches the waiting income request.
 */
package com.lf.mm.control.user;

import android.app.Application;
import android.content.Intent;

import com.lf.mm.control.GeneralManager;
import com.lf.mm.control.user.bean.ScreenUser;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start-up chain: location, device login, then income and goods, through GeneralManager and
 * the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpChainTest {

	private Application mApp;

	/**
	 * Runs before every test; freshProcess comes last so that no singleton still holds the
	 * previous test's application.
	 */
	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		freshProcess();
	}

	/** Forgets the singletons a previous test of this JVM left, as a new process would. */
	public static void freshProcess() {
		for (String name : new String[] { "com.lf.mm.control.GeneralManager", "com.lf.tool.TreeTask.TreeTaskManager",
				"com.lf.mm.control.user.UserManager", "com.lf.mm.control.user.login.LoginManager",
				"com.lf.mm.control.tool.LocationWrapper", "com.lf.mm.control.money.IncomeManager",
				"com.lf.mm.control.exchange.ExchangeManager", "com.lf.mm.control.TaskControlManager",
				"com.lf.mm.control.task.tool.TaskPlatformManager" }) {
			try {
				Class<?> c = Class.forName(name);
				for (Field f : c.getDeclaredFields()) {
					// Only a static, non-final field typed as its own class is cleared, which is
					// the singleton holder; other static state stays, and the next getInstance
					// call builds a new instance for the current application.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				// not in this build
			}
		}
	}

	/** Logs this device in as the app does at start-up and returns the user it keeps. */
	public static ScreenUser login(Application app) {
		GeneralManager.getInstance(app).doLogin();
		// doLogin returns before the server answers, so this polls isLogined until it turns true.
		Idle.until(() -> GeneralManager.getInstance(app).isLogined());
		return UserManager.getInstance(app).getUser();
	}

	private boolean sent(String action) {
		// Looks through every broadcast sent since the test began, so the order in which they came
		// does not matter.
		for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startUpCreatesAndKeepsTheDeviceUserThenLoadsIncomeAndGoods() throws Exception {
		assertNull(UserManager.getInstance(mApp).getUser());
		// Neither request logs in first: the chain must run the login itself, which the
		// user_login_over check below proves.
		GeneralManager.getInstance(mApp).doRequestIncome();
		GeneralManager.getInstance(mApp).doGetAllGoods();
		Idle.until(() -> sent("com.lf.linghua.income.data.refresh") && sent("com.lf.get.allgoods.success"));
		assertTrue(sent("user_login_over"));

		ScreenUser user = UserManager.getInstance(mApp).getUser();
		JSONObject onServer = StubServer.state().user(user.getUserId());
		assertNotNull(onServer);
		assertFalse(user.getFriendCode().isEmpty());
		assertEquals(onServer.getString("friend_code"), user.getFriendCode());
		assertNotNull(user.getCreateTime());

		// a new process finds the stored user and logs in as the same user
		freshProcess();
		// The new UserManager already has the user before any login, so it reads it back from
		// storage.
		assertEquals(user.getUserId(), UserManager.getInstance(mApp).getUser().getUserId());
		assertEquals(user.getUserId(), login(mApp).getUserId());
	}

	@Test
	public void aRefusedLoginIsBroadcastAndStopsTheChain() {
		// a device without any id is refused by the server
		mApp.getSharedPreferences("device_data", 0).edit().putString("device_id", "").commit();
		GeneralManager.getInstance(mApp).doRequestIncome();
		Idle.until(() -> sent("user_login_fail"));
		// The failed login is handed on to the income request that waited for it, which broadcasts
		// its own failure.
		assertTrue(sent("com.lf.linghua.income.data.refresh.fail"));
		assertFalse(sent("user_login_over"));
		assertFalse(GeneralManager.getInstance(mApp).isLogined());
		assertNull(UserManager.getInstance(mApp).getUser());
	}
}
