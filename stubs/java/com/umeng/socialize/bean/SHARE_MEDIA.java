/* Stand-in for the Umeng share SDK. */
package com.umeng.socialize.bean;

/**
 * 分享/登录平台
 */
public enum SHARE_MEDIA {
	/**
	 * Only four platforms, fewer than Umeng's SHARE_MEDIA.
	 */
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
