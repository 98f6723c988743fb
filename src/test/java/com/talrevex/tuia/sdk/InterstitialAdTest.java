/*
 * Exercises InterstitialAd and AdActivity under Robolectric. showAd builds a resumed activity,
 * loads ad slot 1, and runs the main looper until the newest dialog is showing. The tests then
 * click views inside that dialog by id and read the next started activity from the application's
 * shadow. They check that the image opens AdActivity with the ad's click URL and dismisses the
 * dialog, that the close button dismisses without starting anything, and that a second loadAd
 * shows the same dialog again. The last test starts AdActivity directly and checks its WebView URL
 * and its back button.
 */
package com.talrevex.tuia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zq.xiaobing.Idle;

/**
 * The Tuia interstitial: the ad network's placeholder ad is shown, a click opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

	/**
	 * Returns the most recently created dialog once it is showing; the null check is needed
	 * because no dialog exists until the ad answer is posted and handled.
	 */
	private Dialog showAd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new InterstitialAd(activity).loadAd(1);
		Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void loadedAdShowsAndAClickOpensItsPage() {
		Dialog dialog = showAd();
		// Both the close button and the ad icon must be visible on the shown ad.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.close_button).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ad_icon).getVisibility());

		dialog.findViewById(R.id.image_content).performClick();

		// getNextStartedActivity takes the queued intent off the application's queue; the close
		// test relies on it being null when nothing was started.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		// AdActivity.starActivity carries the URL in the "url" extra, which AdActivity.onCreate
		// then loads.
		assertEquals("http://api.example/tuia/ad.html", started.getStringExtra("url"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closeButtonDismissesWithoutOpeningThePage() {
		Dialog dialog = showAd();

		dialog.findViewById(R.id.close_button).performClick();

		assertFalse(dialog.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aSecondLoadShowsTheAdAgain() {
		// The same InterstitialAd is kept so that the second loadAd goes through the instance
		// whose dialog was closed.
		InterstitialAd ad = new InterstitialAd(Robolectric.buildActivity(Activity.class).setup().get());
		ad.loadAd(1);
		Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.close_button).performClick();

		ad.loadAd(2);
		// Waits on the first dialog object rather than on getLatestDialog, so the test passes only
		// if that same dialog is shown again; Idle.until fails it after 15 s otherwise.
		Idle.until(dialog::isShowing);
	}

	@Test
	public void adPageLoadsTheUrlAndBackClosesIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
				.putExtra("url", "http://api.example/tuia/ad.html");
		// setup() runs create, start and resume, so onCreate has already handed the URL to the
		// BrowserLayout.
		AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Child 0 of the content frame is the BrowserLayout that AdActivity.onCreate passed to
		// setContentView.
		WebView webView = ((BrowserLayout) content.getChildAt(0)).getWebView();
		assertEquals("http://api.example/tuia/ad.html", shadowOf(webView).getLastLoadedUrl());

		// The back control lives inside BrowserLayout; AdActivity's listener on it calls finish().
		activity.findViewById(R.id.browser_controller_back).performClick();

		assertTrue(activity.isFinishing());
	}
}
