/*
 * Pins the default zone to America/New_York so the cases cross real daylight-saving changes, and
 * restores the previous zone after each test. The at helper takes a 1-based month and subtracts
 * one for GregorianCalendar.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
	private final TimeZone saved = TimeZone.getDefault();

	@Before
	public void useZoneWithDaylightSaving() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(saved);
	}

	private static Date at(int y, int m, int d, int hour) {
		return new GregorianCalendar(y, m - 1, d, hour, 0).getTime();
	}

	private static String diff(Date from, Date to, boolean longForm) {
		return DateUtils.formatDateDifference(RuntimeEnvironment.getApplication(), from, to, longForm);
	}

	@Test
	public void daysBetweenCountsCalendarDays() {
		assertEquals(0, DateUtils.daysBetween(at(2024, 5, 2, 0), at(2024, 5, 2, 23)));
		// One hour apart across midnight still counts as a full day.
		assertEquals(1, DateUtils.daysBetween(at(2024, 5, 2, 23), at(2024, 5, 3, 0)));
		assertEquals(-1, DateUtils.compareDays(at(2024, 5, 3, 0), at(2024, 5, 2, 23)));
		// 2024 is a leap year, so Jan 31 to Mar 1 is 30 days.
		assertEquals(30, DateUtils.daysBetween(at(2024, 1, 31, 12), at(2024, 3, 1, 8)));
		assertEquals(1, DateUtils.daysBetween(at(2023, 12, 31, 22), at(2024, 1, 1, 1)));
		// 23-hour and 25-hour days
		assertEquals(1, DateUtils.daysBetween(at(2024, 3, 10, 0), at(2024, 3, 11, 0)));
		// Nov 3 2024 has 25 hours, so the midnights are 49 hours apart, 2.04 days, which rounds to
		// 2.
		assertEquals(2, DateUtils.compareDays(at(2024, 11, 2, 23), at(2024, 11, 4, 0)));
	}

	@Test
	public void formatDateDifferenceUsesTheLargestUnit() {
		assertEquals("", diff(at(2024, 5, 2, 1), at(2024, 5, 2, 23), false));
		assertEquals("5d", diff(at(2024, 3, 1, 20), at(2024, 3, 6, 8), false));
		assertEquals("29d", diff(at(2024, 3, 1, 9), at(2024, 3, 30, 9), false));
		// 2023 Feb 1 to Mar 3 is 30 days and one complete month.
		assertEquals("1m", diff(at(2023, 2, 1, 9), at(2023, 3, 3, 9), false));
		assertEquals("2m", diff(at(2024, 3, 1, 9), at(2024, 5, 1, 9), false));
		// 364 days apart; the 14th is before the 15th, so 11 months, not a year.
		assertEquals("11m", diff(at(2023, 1, 15, 9), at(2024, 1, 14, 9), false));
		assertEquals("1y", diff(at(2023, 1, 15, 9), at(2024, 1, 15, 9), false));
		assertEquals("3y", diff(at(2021, 6, 1, 9), at(2024, 7, 1, 9), false));
		// Two hours across midnight count as one day in the long form.
		assertEquals("1 day", diff(at(2024, 5, 2, 23), at(2024, 5, 3, 1), true));
		assertEquals("5 days", diff(at(2024, 3, 1, 9), at(2024, 3, 6, 9), true));
		assertEquals("1 month", diff(at(2023, 2, 1, 9), at(2023, 3, 3, 9), true));
		assertEquals("2 months", diff(at(2024, 3, 1, 9), at(2024, 5, 1, 9), true));
		assertEquals("1 year", diff(at(2023, 1, 15, 9), at(2024, 1, 15, 9), true));
		assertEquals("3 years", diff(at(2021, 6, 1, 9), at(2024, 7, 1, 9), true));
	}
}
