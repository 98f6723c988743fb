/*
 * Drives the invite screen's share board end to end under Robolectric. setUp logs in a user
 * against StubServer, opens InviteFriendActivity, clicks its share button and keeps the content
 * view of the popup that appears, so each test starts with the board already showing. The first
 * test reads the invite text, records which platforms the board's listener reports as shared, then
 * copies the invite code to the clipboard. The second test follows the image share: it checks the
 * started chooser intent, reads the PNG the board wrote to external storage and decodes the QR
 * code drawn in it.
 */
package com.lf.mm.control.share;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lf.app.App;
import com.lf.controler.tools.MyMD5;
import com.lf.mm.activity.content.InviteFriendActivity;
import com.lf.mm.activity.content.View.CustomShareBoard;
import com.lf.mm.control.money.IncomeDetailActivityTest;
import com.lf.mm.control.user.StartUpChainTest;
import com.lf.mm.control.user.bean.ScreenUser;
import com.zq.xiaobing.Idle;
import com.zq.xiaobing.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The invite share board opened from the invite screen: QQ and Qzone through the share SDK, the
 * invite code copied, and WeChat with the drawn share image and its QR code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareBoardTest {

	/**
	 * Invite link prefix; the board appends the user's friend code, so code "AB12" gives URL +
	 * "AB12".
	 */
	private static final String URL = "https://api.example/share/invite.html?num=";

	private Application mApp;

	private ScreenUser mUser;

	private InviteFriendActivity mActivity;

	private View mBoard;

	@Before
	public void setUp() {
		// The order matters: the server must run before login, and freshProcess clears singletons
		// left by earlier tests before login builds new ones.
		StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		IncomeDetailActivityTest.freshProcess();
		mUser = StartUpChainTest.login(mApp);
		mActivity = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		// Gives the activity's startup requests 300 ms to finish before its button is clicked.
		Idle.settle(300);
		mActivity.findViewById(App.id("layout_btn_sure")).performClick();
		PopupWindow board = shadowOf(mApp).getLatestPopupWindow();
		// Both the popup's type and its showing state are required, so a different popup or one
		// that was dismissed fails here rather than in the tests.
		assertTrue(board instanceof CustomShareBoard && board.isShowing());
		mBoard = board.getContentView();
	}

	@Test
	public void sharesTheInviteTextAndLinkToQQAndQzoneAndCopiesTheCode() {
		String code = mUser.getFriendCode();
		String text = ((TextView) mBoard.findViewById(App.id("text_invite_1"))).getText().toString();
		// The text is also the assertion message, so a failure prints what the board actually
		// shows.
		assertTrue(text, text.contains(code) && text.endsWith(URL + code));

		final List<SharePlatform> shared = new ArrayList<SharePlatform>();
		((CustomShareBoard) shadowOf(mApp).getLatestPopupWindow()).setShareListener(new IShareListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(SharePlatform platform) {
				shared.add(platform);
			}

			@Override
			public void onFail(SharePlatform platform) {
			}
		});
		mBoard.findViewById(App.id("layout_qq")).performClick();
		mBoard.findViewById(App.id("layout_qzone")).performClick();
		// Both clicks are made first, then the test waits; the list order proves onSuccess arrived
		// for QQ before QQ_ZONE.
		Idle.until(() -> shared.size() == 2);
		assertEquals(SharePlatform.QQ, shared.get(0));
		assertEquals(SharePlatform.QQ_ZONE, shared.get(1));

		mBoard.findViewById(App.id("custome_layout_invite_code")).performClick();
		ClipboardManager clip = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only item 0 of the primary clip is read, and it must equal the bare code, not the invite
		// text.
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void weChatGetsTheShareImageWithTheQrCodeOfTheInviteLink() throws Exception {
		String code = mUser.getFriendCode();
		mBoard.findViewById(App.id("layout_wechat")).performClick();
		// The click starts a chooser; the real send intent sits inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());

		// The file name is what MyMD5.generator returns for the invite link followed by the code a
		// second time, matching where the board saves its image.
		File image = new File(Environment.getExternalStorageDirectory() + "/Picture/" + MyMD5.generator(URL + code + code)
				+ ".png");
		byte[] png = java.nio.file.Files.readAllBytes(image.toPath());
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(720, bitmap.getWidth());
		// The fixed 286x286 region at x 217, y 659 of the 720-wide image must hold the whole QR
		// code; if the layout moves it, decode throws and the test fails.
		Bitmap qr = Bitmap.createBitmap(bitmap, 217, 659, 286, 286);
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// getPixels fills ARGB ints, the format RGBLuminanceSource expects.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr
				.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(URL + code, decoded);
	}
}
