/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk;

/**
 * 广告位的控制: 插屏和横幅
 */
public interface AdViewControll {

	void loadAd(int adslotId);

	void setAdListener(AdListener listener);

	void destroy();
}
