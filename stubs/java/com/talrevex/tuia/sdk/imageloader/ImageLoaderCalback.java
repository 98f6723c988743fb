/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk.imageloader;

/**
 * 图片加载结果
 */
public interface ImageLoaderCalback {

	void finish();

	void failed();
}
