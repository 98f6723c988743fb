/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk.utils;

import android.content.Context;

/**
 * dp和px换算
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
