/*
 * Wraps a share image built from either a web address or a drawable resource decoded into a
 * bitmap; only code in this package can read the wrapped image.
 */
package com.lf.mm.control.share;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.umeng.socialize.media.UMImage;

/**
 * 分享带的图片: 网络图片地址或应用里的图片资源
 */
public class ShareImage {

	private UMImage mImage;

	public ShareImage(Context context, String url) {
		mImage = new UMImage(context, url);
	}

	public ShareImage(Context context, int drawableRes) {
		mImage = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), drawableRes));
	}

	UMImage getUMImage() {
		return mImage;
	}
}
