/*
 * Counts and words the gap between two dates in local calendar days. startOfDay truncates a date
 * to midnight in the default time zone, and daysBetween rounds the difference between the two
 * midnights. formatDateDifference picks days, months or years from that count and from a month
 * count taken from the calendar fields.
 */
package app.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import app.res.StringIds;

/**
 * Day arithmetic on local calendar days; the time of day is ignored.
 */
public class DateUtils {

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// Whole days from a's day to b's day, positive when b is later. Rounding absorbs the 23 or 25
	// hour days of daylight-saving changes.
	public static int daysBetween(Date a, Date b) {
		// Example: midnight Mar 10 to midnight Mar 11 2024 in New York is 23 hours, or 0.958 days,
		// which rounds to 1.
		return (int) Math.round((startOfDay(b) - startOfDay(a)) / 86400000.0);
	}

	public static int compareDays(Date a, Date b) {
		return daysBetween(a, b);
	}

	/**
	 * "" for the same day, otherwise the count in days (under 30), whole months (under 12) or
	 * years. The short form is e.g. "1d", "3m", "2y"; the long form e.g. "1 day", "3 months".
	 */
	public static String formatDateDifference(Context context, Date from, Date to, boolean longForm) {
		int days = daysBetween(from, to);
		if (days == 0)
			return "";
		Calendar c1 = Calendar.getInstance();
		c1.setTime(from);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(to);
		// Months not yet completed are dropped: Jan 15 2023 to Jan 14 2024 gives 12, then 11
		// because 14 < 15.
		int months = (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
		if (c2.get(Calendar.DAY_OF_MONTH) < c1.get(Calendar.DAY_OF_MONTH))
			months--;
		int count;
		int shortId, singularId, pluralId;
		// The months check keeps short spans in days: Jan 1 to Jan 31 is 30 days but 0 months, so
		// "30d". When to is before from, the day count is negative and also lands here, e.g.
		// "-3d".
		if (days < 30 || months < 1) {
			count = days;
			shortId = StringIds.d;
			singularId = StringIds._day;
			pluralId = StringIds._days;
		} else if (months < 12) {
			count = months;
			shortId = StringIds.m;
			singularId = StringIds._month;
			pluralId = StringIds._months;
		} else {
			// Only whole years count: Jun 1 2021 to Jul 1 2024 is 37 months, so 3.
			count = months / 12;
			shortId = StringIds.y;
			singularId = StringIds._year;
			pluralId = StringIds._years;
		}
		if (longForm)
			return count + " " + context.getString(count == 1 ? singularId : pluralId);
		return count + context.getString(shortId);
	}
}
