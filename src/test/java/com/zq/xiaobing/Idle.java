/*
 * Polling helpers for tests whose work finishes off the main thread. Each pass advances the paused
 * main looper by 100 ms of fake time, then sleeps 20 ms of real time so that background threads
 * can post their results. until stops as soon as the condition holds, or throws an AssertionError
 * after 15 s of wall-clock time; settle always runs for the given number of milliseconds.
 */
package com.zq.xiaobing;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds: the app's requests finish on other threads and
 * post back to the main thread.
 */
public final class Idle {

	private Idle() {
	}

	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before any idling, so a condition that is already true returns
		// without running the looper at all.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 15 s");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets posted work and background requests settle for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
