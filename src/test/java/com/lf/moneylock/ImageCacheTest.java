/*
 * Checks how MyImageView loads images: an asset path decodes to a drawable, and a URL served by an
 * in-process HTTP server is saved under the file name HttpImagePath computes for the same URL and
 * folder. The second test then starts another download and at once sets a bitmap by hand. It waits
 * for that download to land and asserts that the hand-set bitmap is still the one shown.
 */
package com.lf.moneylock;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.lf.view.tools.imagecache.HttpImagePath;
import com.lf.view.tools.imagecache.MyImageView;
import com.sun.net.httpserver.HttpServer;
import com.zq.xiaobing.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The image cache takes "assets/" paths (the default lock poster) and keeps downloads under the
 * name HttpImagePath gives (the share picture reads the avatar from there); a bitmap set by hand
 * is not replaced by a late download (the upload screen).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void assetsPathIsShown() {
		MyImageView view = new MyImageView(RuntimeEnvironment.getApplication());
		view.setImagePath("assets/ml_lock_image_default_poster.jpg");
		// Loading runs off the calling thread, so the test polls for the drawable.
		Idle.until(() -> view.getDrawable() != null);
		assertEquals(180, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void downloadLandsUnderHttpImagePathName() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			// A fresh temporary folder on each run means the file checks below cannot pass on an
			// earlier run's download.
			String folder = Files.createTempDirectory("head").toString();
			MyImageView view = new MyImageView(RuntimeEnvironment.getApplication());
			view.setImagePath(base + "/head.png", folder);
			Idle.until(() -> view.getDrawable() != null);
			assertTrue(new File(HttpImagePath.getPathOnSD(base + "/head.png", null, folder)).exists());

			Bitmap picked = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
			view.setImagePath(base + "/other.png", folder);
			view.setImageBitmap(picked);
			Idle.until(() -> new File(HttpImagePath.getPathOnSD(base + "/other.png", null, folder)).exists());
			// The file existing means the download finished; the extra 300 ms lets any display
			// step it posted run before the assert.
			Idle.settle(300);
			assertEquals(picked, ((BitmapDrawable) view.getDrawable()).getBitmap());
		} finally {
			server.stop(0);
		}
	}
}
