/* Stand-in for the YouMi (三有) offer wall SDK: the wall has no offers, so nothing is downloaded. */
package aga.fdf.grd.os.df;

import android.app.Activity;
import android.content.Context;

/**
 * 有米自定义积分墙
 */
public class DiyOfferWallManager {
	private static DiyOfferWallManager mInstance = new DiyOfferWallManager();

	public static DiyOfferWallManager getInstance(Context context) {
		return mInstance;
	}

	public void openOrDownloadApp(Activity activity, AppSummaryObject app) {
	}

	public void registerListener(DiyAppNotify notify) {
	}
}
