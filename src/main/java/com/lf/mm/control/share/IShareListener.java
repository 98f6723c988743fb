/*
 * Callbacks for one share attempt; for an unsupported platform onFail arrives without onStart.
 */
package com.lf.mm.control.share;

/**
 * 分享的结果
 */
public interface IShareListener {

	public void onStart();

	public void onSuccess(SharePlatform platform);

	public void onFail(SharePlatform platform);
}
