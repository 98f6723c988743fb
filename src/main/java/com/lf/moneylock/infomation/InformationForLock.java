/*
 * Information item extended with the lock-screen unlock icon, unlock text and poster URLs.
 */
package com.lf.moneylock.infomation;

public class InformationForLock extends Information {
	/**
	 * 解锁按钮
	 */
	public String mUnlockIconUrl;
	/**
	 * 解锁的文本
	 */
	public String mUnlockText;
	/**
	 * 海报图网址
	 */
	public String mPosterUrl;
}
