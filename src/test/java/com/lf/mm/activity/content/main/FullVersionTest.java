/*
 * Tests the full-version entry of NewTaskListActivity: it is hidden when the package metadata
 * "complete_version" marks the full build and shown once that value is changed to "0". Its dialog
 * downloads full.apk from StubServer and starts an installer Intent. The second test drives
 * DownFullVisionManager directly and releases it mid-download. TaskJobs is reset in setUp.
 */
package com.lf.mm.activity.content.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lf.app.App;
import com.lf.mm.activity.content.NewTaskListActivity;
import com.lf.mm.control.DownFullVisionManager;
import com.lf.mm.control.task.TaskJobs;
import com.lf.mm.view.tools.DownFullVersionDialog;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-version entry of the task list: hidden in the full version ("complete_version" 1), shown
 * otherwise; its dialog downloads the full version from the server and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {

	private Application mApp;

	@Before
	public void setUp() {
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		TaskJobs.freshProcess();
	}

	@Test
	public void aLiteBuildDownloadsAndInstallsTheFullVersion() throws Exception {
		NewTaskListActivity full = Robolectric.buildActivity(NewTaskListActivity.class).setup().get();
		// With the default metadata, the entry is hidden.
		assertEquals(View.GONE, full.findViewById(App.id("layout_to_down_full_version")).getVisibility());

		// The package metadata is changed before the second activity is built; the first one has
		// already read the old value.
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
				.applicationInfo.metaData.putString("complete_version", "0");
		NewTaskListActivity lite = Robolectric.buildActivity(NewTaskListActivity.class).setup().get();
		View entry = lite.findViewById(App.id("layout_to_down_full_version"));
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		// The dialog appears asynchronously after the tap.
		Idle.until(() -> ShadowDialog.getLatestDialog() instanceof DownFullVersionDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		shadowOf(mApp).clearNextStartedActivities();
		dialog.findViewById(App.id("dialog_btn_sure")).performClick();
		Idle.until(() -> !dialog.isShowing());
		Idle.until(() -> shadowOf(mApp).peekNextStartedActivity() != null);
		Intent install = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer Intent carries the apk MIME type, and the file is saved as full.apk with
		// the served bytes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("full.apk", apk.getName());
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/full.apk").toPath()), Files.readAllBytes(apk.toPath())));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aManagerReleasedWhileDownloadingLetsTheDownloadFinish() {
		// The manager is built on a plain Activity, with no task-list screen around it.
		DownFullVisionManager manager = new DownFullVisionManager(Robolectric.buildActivity(Activity.class).setup().get());
		manager.downFullVersion();
		Idle.until(() -> ShadowDialog.getLatestDialog() instanceof DownFullVersionDialog);
		ShadowDialog.getLatestDialog().findViewById(App.id("dialog_btn_sure")).performClick();
		// Released right after the download starts; the wait below passes only if the install
		// Intent is still started.
		manager.onRelease();
		Idle.until(() -> shadowOf(mApp).peekNextStartedActivity() != null);
	}
}
