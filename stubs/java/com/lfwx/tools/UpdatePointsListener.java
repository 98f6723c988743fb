/* Stand-in for the Waps (万普) offer wall SDK. */
package com.lfwx.tools;

/**
 * 积分查询的回调
 */
public interface UpdatePointsListener {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
