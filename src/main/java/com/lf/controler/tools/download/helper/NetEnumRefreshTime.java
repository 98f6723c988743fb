/*
 * Units of cache lifetime in milliseconds; Server's 0 means the age check in NetLoader never
 * passes, so nothing is reused.
 */
package com.lf.controler.tools.download.helper;

/**
 * Unit of a loader's cache lifetime; Server keeps nothing and always asks the server.
 */
public enum NetEnumRefreshTime {

	/**
	 * Time_Hour is 60 × 60 × 1000 ms, and Time_Day is 24 of those.
	 */
	Server(0), Time_Hour(3600000L), Time_Day(86400000L);

	final long mMillis;

	NetEnumRefreshTime(long millis) {
		mMillis = millis;
	}
}
