/*
 * Checks Reminder.computeScore one bonus at a time and Points.computeLevel at its boundaries.
 * GregorianCalendar months count from 0, so month 2 is March and month 1 is February.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import app.common.data.Points;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.Test;

public class ReminderTest {

	@Test
	public void computeScoreAddsEachExtraOnlyForItsValue() {
		Subscription c = new Subscription();
		Date date = new GregorianCalendar(2024, 2, 10, 9, 0).getTime();
		// Origin 2, method 1, karma 0, not a first contact and no last date: only the base point.
		assertEquals(1, Reminder.computeScore(c, date, 1, 30, 2, false, 0));
		// Karma -1 and method 4 earn nothing.
		assertEquals(1, Reminder.computeScore(c, date, 4, 30, 0, false, -1));
		assertEquals(2, Reminder.computeScore(c, date, 1, 30, 1, false, 0));
		assertEquals(2, Reminder.computeScore(c, date, 0, 30, 2, false, 0));
		assertEquals(2, Reminder.computeScore(c, date, 1, 30, 2, false, 1));
		assertEquals(3, Reminder.computeScore(c, date, 1, 30, 2, true, 0));
		// 30 calendar days before, at a later hour
		c.setLastDate(new GregorianCalendar(2024, 1, 9, 20, 0).getTime());
		assertEquals(2, Reminder.computeScore(c, date, 1, 30, 2, false, 0));
		assertEquals(1, Reminder.computeScore(c, date, 1, 29, 2, false, 0));
		// 1 base + origin 1 + in person + karma + 2 for first contact + recency = 7.
		assertEquals(7, Reminder.computeScore(c, date, 0, 30, 1, true, 3));
	}

	@Test
	public void computeLevelRisesEvery50Points() {
		assertEquals(1, Points.computeLevel(0));
		assertEquals(1, Points.computeLevel(49));
		assertEquals(2, Points.computeLevel(50));
		// 149 / 50 is 2 after integer division, plus 1.
		assertEquals(3, Points.computeLevel(149));
	}
}
