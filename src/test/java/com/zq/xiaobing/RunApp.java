/*
 * Launches one activity under Robolectric with native graphics, lets it run, then dumps it. After
 * starting StubServer, it builds the activity named by the "activity" system property
 * (MainActivity by default) with a matching explicit intent. It then alternates 500 ms of
 * main-looper time with 100 ms of real sleep sixty times, which is 30 s of looper time and at
 * least 6 s of real time. Finally it prints the visible, non-empty texts of the view tree depth
 * first and draws the decor view into a PNG named after the activity class under target/screens.
 */
package com.zq.xiaobing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: the Application from the manifest, then the
 * launcher activity or the one named by -Dactivity=. Prints the screen's texts and saves
 * target/screens/<Activity>.png. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		com.zq.xiaobing.server.StubServer.start();
		String name = System.getProperty("activity", "com.lf.mm.activity.content.MainActivity");
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName() + " / " + name);
		View root = activity.getWindow().getDecorView();
		print(root);
		File dir = new File("target/screens");
		dir.mkdirs();
		// Each side is clamped to at least 1 pixel, because Bitmap.createBitmap rejects a zero
		// width or height, as an unlaid-out view would give.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File(dir, type.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getPath());
	}

	private static void print(View view) {
		// A view that is invisible or gone returns here, so its whole subtree is skipped,
		// including children that are themselves visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Covers TextView subclasses such as Button and EditText as well; empty texts are left
		// out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
