/*
 * Callback of BitmapBed.Request.bitmap; tag is null when bindData was never called.
 */
package com.lf.view.tools.imagecache;

import android.graphics.Bitmap;

/**
 * Answer of a BitmapBed request on the main thread: the bitmap (null when it could not be had)
 * and the data bound to the request.
 */
public interface BitmapRequestCallBack {

	void onResult(Bitmap bitmap, Object tag);
}
