/*
 * Answer of SimpleBitmapManager.getBitmap, given only a non-null bitmap and the address asked.
 */
package com.lf.view.tools.imagecache;

import android.graphics.Bitmap;

/**
 * A bitmap asked of SimpleBitmapManager is ready; called on the main thread.
 */
public interface BitmapLoadedCallBack {

	void loadOver(Bitmap bitmap, String url);
}
