/*
 * Pairs a NetEnumRefreshTime unit with a count; NetLoader reuses a good answer while less than
 * their product has passed.
 */
package com.lf.controler.tools.download.helper;

/**
 * How long a loader reuses its last good answer: the unit times the value (1 unless set).
 */
public class NetRefreshBean {

	private NetEnumRefreshTime mTime;
	private int mValue = 1;

	public NetRefreshBean(NetEnumRefreshTime time) {
		mTime = time;
	}

	public void setTimeValue(int value) {
		mValue = value;
	}

	long getLifetime() {
		// The multiply is done in long: Time_Hour with value 2 gives 7,200,000 ms; a value of zero
		// or below means no reuse.
		return mTime.mMillis * mValue;
	}
}
