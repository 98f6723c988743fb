/*
 * Opens ExchangeSuccessActivity as a logged-in user and checks that its share button, which has
 * the id login_btn_sure, shows an AlertDialog list of four platforms with QQ first, and that
 * picking an item closes the list. setUp starts the stub server before the process reset and the
 * login, as the other screen tests do.
 */
package com.lf.mm.activity.content.exchange;

import android.app.AlertDialog;
import android.widget.ListView;

import com.lf.app.App;
import com.lf.mm.control.user.StartUpChainTest;
import com.zq.xiaobing.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ExchangeSuccessActivity's share button shares through ShareManager's platform choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeSuccessTest {

	@Before
	public void setUp() {
		StubServer.start();
		StartUpChainTest.freshProcess();
		StartUpChainTest.login(RuntimeEnvironment.getApplication());
	}

	@Test
	public void shareButtonOffersThePlatforms() {
		ExchangeSuccessActivity success = Robolectric.buildActivity(ExchangeSuccessActivity.class).setup().get();
		success.findViewById(App.id("login_btn_sure")).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(choice.isShowing());
		ListView platforms = choice.getListView();
		assertEquals(4, platforms.getAdapter().getCount());
		assertEquals("QQ", platforms.getAdapter().getItem(0));
		// Picking the first item is enough to see the dialog close; the share that follows is not
		// checked.
		shadowOf(platforms).performItemClick(0);
		assertFalse(choice.isShowing());
	}
}
