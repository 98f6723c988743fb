/*
 * Checks what MMApplication sets up when Robolectric creates it for each test: App.mContext, a
 * repeating keep-alive alarm, and a lock-screen switch that decides whether screen-off starts
 * LockScreenActivity. The second test fires that alarm and checks that the broadcast targets the
 * app's package and matches BootBroadcastReceiver. tearDown releases ALiveManager after every
 * test.
 */
package com.lf.moneylock.core;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lf.app.App;
import com.lf.mm.activity.content.LockScreenActivity;
import com.lf.mm.activity.content.MMApplication;
import com.lf.view.tools.settings.Settings;
import com.zq.xiaobing.Idle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application's start chain in the main process: context, keep-alive alarm, lock-screen switch.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenApplicationTest {

	/** A new process has no keep-alive manager yet: the next test's application sets its own. */
	@After
	public void tearDown() {
		ALiveManager.getInstance(RuntimeEnvironment.getApplication()).release();
	}

	@Test
	public void startSetsContextAlarmAndHonoursTheLockSwitch() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MMApplication);
		assertSame(app, App.mContext);
		// getNextScheduledAlarm takes the alarm off the shadow's list; the 3000 checked below is
		// the repeat interval in milliseconds.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(3000, alarm.getIntervalMs());
		// The alarm's PendingIntent is read back through its shadow to the intent it wraps.
		assertEquals(ALiveManager.ACTION_SYSTEM_ALARM, shadowOf(alarm.operation).getSavedIntent().getAction());

		// the lock-screen switch starts on: a screen-off shows the lock screen; switched off, none
		assertTrue(Settings.getInstance(app).getBooleanSettingValue("screen_switcher"));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Idle.settle(200);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

		Settings.getInstance(app).setSettingValue("screen_switcher", false);
		// Lets the switch change reach its listener before the next screen-off.
		Idle.settle(200);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Idle.settle(200);
		// The queue is empty because the earlier start was taken at the first check, so any start
		// here would come from this screen-off.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void keepAliveAlarmReachesBootReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// peek leaves the alarm scheduled; fireAlarm sends its broadcast.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The alarm's broadcast is the last one sent.
		Intent fired = sent.get(sent.size() - 1);
		assertEquals(ALiveManager.ACTION_SYSTEM_ALARM, fired.getAction());
		// targetSdk 30 gives a manifest receiver no implicit broadcast: the alarm names the package
		assertEquals(app.getPackageName(), fired.getPackage());
		boolean heard = false;
		// Any matching receiver that is a BootBroadcastReceiver sets heard.
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(fired)) {
			heard |= receiver instanceof BootBroadcastReceiver;
		}
		assertTrue(heard);
	}
}
