/* Stand-in for the QuMi (趣米) offer wall SDK. */
package com.newqm.pointwall;

/**
 * 积分通知
 */
public interface QEarnNotifier {

	void earnedPoints(int offerId, int pointEarned);

	void getPoints(int pointTotal);

	void getPointsFailed(String error);
}
