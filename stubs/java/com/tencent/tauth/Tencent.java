/* Stand-in for the Tencent QQ Connect SDK: the sign-in itself goes through the Umeng stand-in. */
package com.tencent.tauth;

import android.content.Context;

/**
 * QQ互联入口
 */
public class Tencent {

	/**
	 * Ignores appId and context, which the QQ Connect SDK uses.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}
}
