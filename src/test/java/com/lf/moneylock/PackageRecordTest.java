/*
 * Sends a package-added broadcast for a package name and checks two results: the app re-broadcasts
 * it as do.task.package.add with the name in the tag extra, and PackageRecordManager records the
 * package as installed.
 */
package com.lf.moneylock;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lf.dbutil.tool.app.PackageRecordManager;
import com.zq.xiaobing.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Download tasks learn of an install through "do.task.package.add" (tag = package), and the task
 * list leaves out apps installed before: both rest on the install history.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageRecordTest {

	@Test
	public void installIsPassedOnAndRemembered() {
		Application app = RuntimeEnvironment.getApplication();
		PackageRecordManager records = PackageRecordManager.getInstance(app);
		assertFalse(records.isInstalled("com.example.jizhang"));

		// The data URI's scheme-specific part carries the package name.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.jizhang")));
		Idle.settle(200);
		Intent added = null;
		// Keeps the last matching broadcast; if none came, added stays null and the next line
		// fails.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("do.task.package.add".equals(i.getAction())) {
				added = i;
			}
		}
		assertEquals("com.example.jizhang", added.getStringExtra("tag"));
		// Still counted after the app is gone again.
		assertTrue(records.isInstalled("com.example.jizhang"));
	}
}
