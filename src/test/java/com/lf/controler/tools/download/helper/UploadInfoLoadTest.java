/*
 * Robolectric test that walks one upload record through the stub's review states. It changes the
 * record in place and reloads through UploadInfoDataLoader after each change. load waits for the
 * broadcast and returns what the loader holds.
 */
package com.lf.controler.tools.download.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lf.mm.control.imageupload.UploadImageBean;
import com.lf.mm.control.imageupload.UploadInfoDataLoader;
import com.lf.mm.control.imageupload.UploadInfoManager;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A user's screenshot upload state as the server holds it: none, under review, approved,
 * refused with its reason; each answer is broadcast with the task id.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadInfoLoadTest {

	private Context mContext;

	@Before
	public void setUp() {
		StubServer.start();
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void uploadStateFollowsReview() throws Exception {
		UploadInfoDataLoader loader = UploadInfoManager.getInstance(mContext).getUploadInfoLoader("h2u1", "h2t1", "h2s1");
		// With no record for this user, task and entrance, the state is STATUE_UNUPLOAD.
		assertEquals(UploadInfoManager.STATUE_UNUPLOAD, load(loader).getStatue());

		JSONObject up = new JSONObject().put("user_id", "h2u1").put("task_id", "h2t1").put("entrance_id", "h2s1")
				.put("image", "https://api.example/files/up/h2.jpg").put("status", 1).put("failure_info", "");
		// The record object sits in the stub's list itself, so the later put calls change what the
		// server answers without adding it again.
		StubServer.state().uploads.add(up);
		try {
			UploadImageBean bean = load(loader);
			assertEquals(UploadInfoManager.STATUE_CHECKING, bean.getStatue());
			assertEquals("https://api.example/files/up/h2.jpg", bean.getImagePath());

			// Status 2 maps to STATUE_SUCCESS, and status 3 maps to STATUE_FAIL with failure_info
			// returned by getMsg.
			up.put("status", 2);
			assertEquals(UploadInfoManager.STATUE_SUCCESS, load(loader).getStatue());

			up.put("status", 3).put("failure_info", "截图不清晰");
			bean = load(loader);
			assertEquals(UploadInfoManager.STATUE_FAIL, bean.getStatue());
			assertEquals("截图不清晰", bean.getMsg());
		} finally {
			// Removing the record in finally keeps it away from other tests that share the stub's
			// state, even after a failed assertion.
			StubServer.state().uploads.remove(up);
		}
	}

	private UploadImageBean load(UploadInfoDataLoader loader) {
		final List<Intent> got = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		};
		mContext.registerReceiver(receiver, new IntentFilter(loader.getAction()));
		loader.loadUploadInfo();
		Idle.until(() -> !got.isEmpty());
		// Unregistering after each wait keeps one call's broadcast out of the next call's list.
		mContext.unregisterReceiver(receiver);
		assertTrue(got.get(0).getBooleanExtra("baseloader_status", false));
		// Every answer is broadcast with status true and the task id, whatever the review state.
		assertEquals("h2t1", got.get(0).getStringExtra("task_id"));
		return loader.get();
	}
}
