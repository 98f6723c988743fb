/*
 * Share targets; only QQ, QQ_ZONE, WEIXIN and WEIXIN_FRIEND are mapped by ShareManager.
 */
package com.lf.mm.control.share;

/**
 * 分享的目标平台
 */
public enum SharePlatform {
	QQ, QQ_ZONE, SINA, SMS, TENCENT, WEIXIN, WEIXIN_FRIEND
}
