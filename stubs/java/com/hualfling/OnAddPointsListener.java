/* Stand-in for the DianLe (点乐) offer wall SDK. */
package com.hualfling;

/**
 * 加积分的回调
 */
public interface OnAddPointsListener {

	void addPointsSucceeded(String id, String name, int points);

	void addPointsFailed(String id);
}
