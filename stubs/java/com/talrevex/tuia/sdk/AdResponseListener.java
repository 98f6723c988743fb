/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk;

/**
 * 展示/点击上报的回调
 */
public interface AdResponseListener {

	void onResSuccess();

	void onResFailed(String errorResult);
}
