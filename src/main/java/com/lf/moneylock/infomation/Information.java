/*
 * Plain data holder for one information item. Two items are equal when both their id and platform
 * id match, which is how lists skip duplicates.
 */
package com.lf.moneylock.infomation;

public class Information {
	/**
	 * 资讯id
	 */
	public String mId;
	/**
	 * 平台现实名称
	 */
	public String mPlatFormName;
	/**
	 * 平台id
	 */
	public String mPlatformID;
	/**
	 * 主标题
	 */
	public String mTitle;
	/**
	 * 副标题
	 */
	public String mSubTitle;
	/**
	 * 图标网址
	 */
	public String mIconUrl;
	/**
	 * 显示网址
	 */
	public String mUrl;
	/**
	 * 数据时间
	 */
	public String mTime;
	/**
	 * 所属资讯组
	 */
	public String mInformationGroupId;

	@Override
	public boolean equals(Object o) {
		if (o instanceof Information) {
			Information information = (Information) o;
			// Throws NullPointerException if this item's mId or mPlatformID is null.
			return mId.equals(information.mId)
					&& mPlatformID.equals(information.mPlatformID);
		}
		return false;
	}
}
