/*
 * Checks that the switch Switcher loads follows the server config: with an empty switch_off array
 * the loaded switch is on, and with the app key in that array it is off. setUp starts StubServer
 * before each test, and tearDown empties switch_off again so that later tests see the switch on.
 * The load helper registers a receiver for the switcher's broadcast action before it calls load,
 * then runs the main looper through Idle.until until one broadcast has arrived.
 */
package com.lf.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lf.app.App;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The remote switch: on for "success", off while the app key is on the server's switch-off list.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {

	/**
	 * The Robolectric application, used both to build each Switcher and to register the receiver
	 * that waits for its result.
	 */
	private Context mContext;

	@Before
	public void setUp() {
		StubServer.start();
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// Clears the list after every test, so a switched-off config never carries over into
		// another test.
		StubServer.state().config.put("switch_off", new JSONArray());
	}

	@Test
	public void switchFollowsServer() throws Exception {
		StubServer.state().config.put("switch_off", new JSONArray());
		Switcher on = new Switcher(mContext);
		assertTrue(load(on));
		assertTrue(on.getSwitcher());

		StubServer.state().config.put("switch_off", new JSONArray().put(App.string("app_key")));
		// A second instance is built and loaded, so its result comes from a load made after the
		// config changed; the load itself still reports success, and only the switch value
		// differs.
		Switcher off = new Switcher(mContext);
		assertTrue(load(off));
		assertFalse(off.getSwitcher());
	}

	/** Loads and waits for the loader's broadcast; its baseloader_status. */
	private boolean load(Switcher switcher) {
		// Filled on the main thread by the receiver while Idle.until runs the looper, so no
		// locking is needed.
		final List<Intent> got = new ArrayList<>();
		// Registered before load() is called, so a broadcast sent as soon as the load finishes
		// cannot be missed.
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(switcher.getAction()));
		switcher.load();
		Idle.until(() -> !got.isEmpty());
		// Reads only the first broadcast; a missing extra counts as a failed load.
		return got.get(0).getBooleanExtra("baseloader_status", false);
	}
}
