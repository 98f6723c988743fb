/*
 * Date helpers that take the current time from SaveTime instead of the device clock; computeDay
 * counts the calendar days between a parsed date and that time.
 */
package com.mobi.tool;

import android.content.Context;

import com.lf.controler.tools.SaveTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates for the task rules, on the app's trusted clock (SaveTime).
 */
public class MMData {

	public static Date getDataTime(Context context) {
		return new Date(SaveTime.getInstance(context).currentTimeMillis());
	}

	/**
	 * Whole days from the date (in the pattern) to today, e.g. a date of the day before yesterday
	 * gives 2; 0 when the date does not parse.
	 */
	public static int computeDay(Context context, String date, String pattern) {
		try {
			Date from = new SimpleDateFormat(pattern).parse(date);
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
			// Formatting and parsing again through yyyyMMdd drops the time of day, so e.g. 23:00
			// two days ago and 08:00 today still count as 2 days, and a date after today gives a
			// negative count.
			Date today = day.parse(day.format(getDataTime(context)));
			Date fromDay = day.parse(day.format(from));
			// Rounded, as a day across a daylight saving change is not 24 h.
			return Math.round((today.getTime() - fromDay.getTime()) / (24 * 60 * 60 * 1000f));
		} catch (ParseException e) {
			return 0;
		}
	}
}
