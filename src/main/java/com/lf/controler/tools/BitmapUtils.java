/*
 * Stateless bitmap helpers. They decode files with or without downsampling, write a bitmap as PNG
 * or JPEG depending on the file extension, clip one bitmap by another's alpha, scale by a factor
 * and apply a RenderScript blur. Every method returns a new Bitmap or Drawable, and apart from the
 * file paths nothing is shared between calls.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loading, saving, scaling, masking and blurring bitmaps.
 */
public class BitmapUtils {

	/** Decoded with the largest power-of-two sample size that still covers width x height. */
	public static Bitmap getBitmapFromSD(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass decodes only the image bounds into outWidth and outHeight and allocates
		// no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles while the halved size still covers the target. For a 1000x800 file
		// and a 200x150 target, 2 gives 500x400 and 4 gives 250x200, then 8 would give 125x100,
		// which is too small, so the sample stays 4.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// The second pass decodes real pixels at the chosen sample size.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** null options decode at full size. */
	public static Bitmap getBitmapFromSD(String path, BitmapFactory.Options opts) {
		return BitmapFactory.decodeFile(path, opts);
	}

	/** PNG for a .png path, JPEG otherwise; false when it could not be written. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		// Missing parent directories are created so that FileOutputStream can open the file.
		file.getParentFile().mkdirs();
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// Quality 90 affects only JPEG; PNG is lossless and ignores the value.
				return bitmap.compress(format, 90, out);
			} finally {
				// The stream is closed in finally, so it is released even when compress throws.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** src stretched over the mask and kept only where the mask is opaque. */
	public static Bitmap computeBitmap(Bitmap src, Bitmap mask) {
		// The result takes the mask's size, and src is stretched to fill it.
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
				new Rect(0, 0, mask.getWidth(), mask.getHeight()), paint);
		// DST_IN keeps the src pixels already drawn and multiplies their alpha by the mask's
		// alpha, so areas where the mask is transparent come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		return result;
	}

	public static Bitmap scale(Bitmap bitmap, float scale) {
		// The size is clamped to at least 1 because createScaledBitmap rejects a size of 0. For
		// example, a width of 3 at scale 0.1 rounds to 0 and becomes 1.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** Gaussian blur of radius 25 (RenderScript, API 17 on). */
	public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
		// The blur runs on a mutable ARGB_8888 copy, which matches the U8_4 element used below and
		// leaves the caller's bitmap unchanged.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		RenderScript rs = RenderScript.create(context);
		Allocation in = Allocation.createFromBitmap(rs, result);
		Allocation out = Allocation.createTyped(rs, in.getType());
		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		// 25 is the largest radius ScriptIntrinsicBlur accepts.
		blur.setRadius(25f);
		blur.setInput(in);
		blur.forEach(out);
		out.copyTo(result);
		// The RenderScript context is created and destroyed on every call, so no state is kept
		// between blurs.
		rs.destroy();
		return result;
	}

	public static Drawable bitmap2Drawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
