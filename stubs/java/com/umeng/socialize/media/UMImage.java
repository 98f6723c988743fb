/* Stand-in for the Umeng share SDK. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 分享的图片
 */
public class UMImage {

	/**
	 * Both constructors keep nothing, unlike Umeng's UMImage, which holds the image for sharing.
	 */
	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}
}
