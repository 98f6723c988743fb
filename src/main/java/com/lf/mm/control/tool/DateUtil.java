/*
 * Stateless helpers for formatting a date with a pattern and for checking whether two times fall
 * on the same calendar day.
 */
package com.lf.mm.control.tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and calendar-day comparison in the default time zone.
 */
public class DateUtil {

	public static String formatDate(Date date, String pattern) {
		// Makes a new formatter on each call, since SimpleDateFormat can't be shared between
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static boolean isSameDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		// Both year and day of year must match, so 23:50 and 00:10 the next day give false.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
