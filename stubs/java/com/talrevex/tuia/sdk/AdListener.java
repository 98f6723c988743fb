/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk;

/**
 * 对外的广告监听
 */
public interface AdListener {

	void onReceiveAd();

	void onFailedToReceiveAd();

	void onLoadFailed();

	void onAdExposure();

	void onAdClick();

	void onCloseClick();
}
