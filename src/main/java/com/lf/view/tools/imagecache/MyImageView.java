/*
 * Tracks the address it should show in mPath. setImagePath clears the image and starts a load
 * whose answer is applied only if mPath still matches. A bitmap set directly clears mPath, so
 * pending loads are dropped.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows the image of an address (see SimpleBitmapManager for the kinds). Only the
 * last address asked is shown, and a bitmap set by hand is not replaced by a late load.
 */
public class MyImageView extends ImageView {

	private String mPath;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImagePath(String path) {
		setImagePath(path, null);
	}

	/**
	 * Downloaded images are kept in cacheFolder (the default cache folder when null).
	 */
	public void setImagePath(final String path, String cacheFolder) {
		// Asking again for the address already shown does not clear and reload it.
		if (path != null && path.equals(mPath) && getDrawable() != null) {
			return;
		}
		mPath = path;
		super.setImageDrawable(null);
		SimpleBitmapManager.getInstance().load(getContext(), path, cacheFolder,
				new SimpleBitmapManager.LoadResult() {

					@Override
					public void onBitmap(Bitmap bitmap) {
						// bitmap is checked first, so a null path, which always answers null,
						// never reaches equals; super skips the override that would clear mPath.
						if (bitmap != null && path.equals(mPath)) {
							MyImageView.super.setImageBitmap(bitmap);
						}
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mPath = null;
		super.setImageBitmap(bm);
	}
}
