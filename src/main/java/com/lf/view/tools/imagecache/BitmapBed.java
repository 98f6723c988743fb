/*
 * Builder over SimpleBitmapManager: load captures an address and a folder, bindData attaches a
 * value, and bitmap starts the load and hands both to the callback.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Fluent bitmap requests: load(url, folder).bindData(tag).bitmap(callBack) answers the bitmap
 * (or null) with the bound data on the main thread.
 */
public class BitmapBed {

	private static BitmapBed mInstance;
	private Context mContext;

	private BitmapBed(Context context) {
		mContext = context.getApplicationContext();
	}

	public static BitmapBed getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BitmapBed(context);
		}
		return mInstance;
	}

	public Request load(String url, String folder) {
		return new Request(url, folder);
	}

	/**
	 * Inner class, so requests use the singleton's application context.
	 */
	public class Request {
		private String mUrl;
		private String mFolder;
		private Object mTag;

		private Request(String url, String folder) {
			mUrl = url;
			mFolder = folder;
		}

		public Request bindData(Object tag) {
			mTag = tag;
			return this;
		}

		public void bitmap(final BitmapRequestCallBack callBack) {
			SimpleBitmapManager.getInstance().load(mContext, mUrl, mFolder, new SimpleBitmapManager.LoadResult() {

				@Override
				public void onBitmap(Bitmap bitmap) {
					// mTag is read when the answer arrives; a bitmap already in memory is answered
					// before bitmap returns.
					callBack.onResult(bitmap, mTag);
				}
			});
		}
	}
}
