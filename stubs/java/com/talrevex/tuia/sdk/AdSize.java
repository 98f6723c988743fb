/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk;

/**
 * 横幅尺寸, 按宽高比例计算高度
 */
public enum AdSize {
	BANNER(640, 100), LANDER_BANNER(640, 200);

	private int mWidth;
	private int mHeight;

	AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
