/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk;

import com.talrevex.tuia.sdk.http.AdResponseBase;

/**
 * 广告请求的回调
 */
public interface AdViewListener {

	void begin();

	void onAdShow(AdResponseBase adResponse);

	void onAdFailed(String errorResult);
}
