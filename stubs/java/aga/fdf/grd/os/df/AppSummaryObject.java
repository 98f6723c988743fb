/* Stand-in for the YouMi (三有) offer wall SDK. */
package aga.fdf.grd.os.df;

/**
 * 一条积分墙广告的摘要
 */
public class AppSummaryObject {
	private int mAdId;

	public AppSummaryObject(int adId) {
		mAdId = adId;
	}

	public int getAdId() {
		return mAdId;
	}
}
