/* Stand-in part of the Tuia ad SDK: the stand-in ad network's urls need no added parameters. */
package com.talrevex.tuia.sdk.utils;

/**
 * 广告链接的处理
 */
public class StringUtil {

	public static String appandUrl(String url) {
		return url;
	}
}
