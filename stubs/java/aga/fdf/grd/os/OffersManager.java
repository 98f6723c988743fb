/* Stand-in for the YouMi (三有) offer wall SDK. */
package aga.fdf.grd.os;

import android.content.Context;

/**
 * 有米积分墙
 */
public class OffersManager {
	private static OffersManager mInstance = new OffersManager();

	public static OffersManager getInstance(Context context) {
		return mInstance;
	}

	public void setCustomUserId(String userId) {
	}
}
