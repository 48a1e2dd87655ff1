/*
 * Exercises ContactDatabase through the application's shared instance, together with the static
 * rules in ContactHelper and InteractionHelper. It covers filtering and sorting, one history row
 * per contact and day, name lookup, status counts, urgency levels, birthday roll-over and
 * follow-up scheduling. Helpers build Subscription and Reminder objects and insert them, and
 * insertContact must assign the id that later calls read back. Assertions that list every row
 * expect the database to hold only what the test itself added.
 */
package com.talvenor.contrack.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import app.model.Reminder;
import app.model.Subscription;
import app.util.DateUtils;
import com.talvenor.contrack.ui.Program;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactDatabaseTest {
	/**
	 * Parses and formats in the default time zone, so day() and f.format round-trip the same
	 * calendar day.
	 */
	private final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
	private ContactDatabase db;

	@Before
	public void setUp() {
		db = Program.database;
	}

	private Date day(String s) {
		try {
			return f.parse(s);
		} catch (ParseException e) {
			// A malformed literal fails the test as an AssertionError instead of a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Steps back whole calendar days from now and keeps the time of day.
	 */
	private static Date ago(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime();
	}

	private Subscription add(String name, int priority, Date last) {
		Subscription c = new Subscription();
		c.setName(name);
		c.setPriority(priority);
		c.setLastDate(last);
		db.insertContact(c);
		return c;
	}

	private Reminder record(Subscription c, String date) {
		Reminder r = new Reminder();
		r.setContactId(c.getId());
		r.setDate(day(date));
		r.setMethod(1);
		r.setOrigin(2);
		return r;
	}

	private String q(String filter, List<Integer> groups, int priority, boolean hideDisabled) {
		// The trailing true and 1 fix one sort. The expected strings show that it orders by name:
		// the three contacts differ in priority and last date, yet come back alphabetically.
		Cursor cursor = db.queryContacts(filter, groups, priority, hideDisabled, true, 1);
		StringBuilder names = new StringBuilder();
		while (cursor.moveToNext())
			names.append(cursor.getString(cursor.getColumnIndexOrThrow("name"))).append(';');
		cursor.close();
		return names.toString();
	}

	@Test
	public void queryContactsFiltersAndSorts() {
		// Setup: the C contact has priority 3, a last date 3 days ago and category 3. The A
		// contact has priority 1, no date and category 1. The B contact has priority 2 and no
		// category, and is disabled.
		Subscription cid = add("Cid Work", 3, ago(3));
		Subscription ann = add("Ann O'Neil", 1, null);
		Subscription bob = add("Bob Smith", 2, ago(5));
		bob.setDisabled(true);
		db.updateContact(bob);
		db.addContactCategory(ann.getId(), 1);
		db.addContactCategory(cid.getId(), 3);
		assertEquals("Ann O'Neil;Bob Smith;Cid Work;", q(null, null, 0, false));
		// A filter containing an apostrophe matches as plain text and selects only the A contact.
		assertEquals("Ann O'Neil;", q("O'N", null, 0, false));
		assertEquals("Ann O'Neil;Cid Work;", q(null, List.of(3, 1), 0, false));
		// Group 0 selects contacts with no category, so only B matches. Adding group 1 brings in A
		// as well.
		assertEquals("Bob Smith;", q(null, List.of(0), 0, false));
		assertEquals("Ann O'Neil;Bob Smith;", q(null, List.of(1, 0), 0, false));
		// Priority 2 keeps priorities 1 and 2 and drops C's priority 3. Priority 0 applied no
		// filter in the first query.
		assertEquals("Ann O'Neil;Bob Smith;", q(null, null, 2, false));
		assertEquals("Ann O'Neil;Cid Work;", q(null, null, 0, true));
		// The filters combine: "i" matches all three names, groups 1 and 0 leave A and B, and
		// priority 1 leaves A.
		assertEquals("Ann O'Neil;", q("i", List.of(1, 0), 1, false));
		assertEquals("Cid Work;", q("i", List.of(3, 0), 0, true));
		// Every sort order from 1 to 5, with the flag alternating, must return all three rows.
		// Only the count is checked, not the order.
		for (int order = 1; order <= 5; order++) {
			Cursor cursor = db.queryContacts(null, null, 0, false, order % 2 == 0, order);
			assertEquals(3, cursor.getCount());
			cursor.close();
		}
	}

	@Test
	public void saveHistoryKeepsOneRowPerContactAndDay() {
		Subscription ann = add("Ann", 1, null);
		Subscription bob = add("Bob", 1, null);
		Reminder r = record(ann, "2024-03-10");
		// The first save for a contact and day inserts a row and returns true. A second save for
		// the same pair returns false but still stores the new points, as the later lookup of 5
		// shows.
		assertTrue(db.saveHistory(r));
		r.setPoints(5);
		assertFalse(db.saveHistory(r));
		assertTrue(db.saveHistory(record(ann, "2024-03-11")));
		assertTrue(db.saveHistory(record(bob, "2024-03-10")));
		assertEquals(2, db.countHistory(ann.getId()));
		assertEquals(5, db.findHistory(ann.getId(), day("2024-03-10")).getPoints());
		// Deleting a contact removes its own history rows and leaves other contacts' rows in
		// place.
		assertTrue(db.deleteContact(ann.getId()));
		assertEquals(0, db.countHistory(ann.getId()));
		assertEquals(1, db.countHistory(bob.getId()));
	}

	@Test
	public void findContactExactOrByFirstAndLastWord() {
		add("Ann Mary O'Neil", 1, null);
		// Exact matching ignores case but needs the whole name. Non-exact matching accepts the
		// first and last words in order, or a single inner word, and rejects the words in reverse
		// order.
		assertEquals("Ann Mary O'Neil", db.findContact("ann mary o'neil", true).getName());
		assertNull(db.findContact("Ann O'Neil", true));
		assertEquals("Ann Mary O'Neil", db.findContact("Ann O'Neil", false).getName());
		assertEquals("Ann Mary O'Neil", db.findContact("mary", false).getName());
		assertNull(db.findContact("Neil Ann", false));
	}

	@Test
	public void countByStatusBucketsEnabledContactsAndPlaceholdersReadAsNull() {
		Subscription never = add("A", 1, null);
		add("B", 1, ago(5));
		add("C", 1, ago(25));
		add("D", 1, ago(40));
		Subscription off = add("E", 1, ago(40));
		off.setDisabled(true);
		db.updateContact(off);
		// At priority 1, 5 days counts as OK, 25 as Warning and 40 as Critical, and no date counts
		// as Undefined. The disabled contact at 40 days is left out, so Critical holds 1.
		assertEquals(Map.of("OK", 1, "Warning", 1, "Critical", 1, "Undefined", 1), db.countByStatus());
		// A contact saved without a last date or birthday reads both back as null.
		Subscription read = db.findContactById(never.getId());
		assertNull(read.getLastDate());
		assertNull(read.getNextBirthday());
	}

	@Test
	public void urgencyLevelFollowsThePriorityLimit() {
		// A null date gives level 0, and so does a second argument of -1 whatever the date.
		assertEquals(0, ContactHelper.urgencyLevel(null, 1, 1));
		assertEquals(0, ContactHelper.urgencyLevel(ago(1), -1, 1));
		// {priority, days ago, level} with the default limits 30, 60, 90
		int[][] cases = { { 1, 21, 1 }, { 1, 22, 2 }, { 1, 31, 3 }, { 2, 43, 2 }, { 2, 61, 3 }, { 3, 63, 1 }, { 3, 91, 3 } };
		// The cases sit on either side of 70% of each limit and of the limit itself. For limit 30,
		// 21 days stays at level 1 and 22 reaches 2; for limit 90, 63 days, exactly 70%, stays at
		// 1. One day past any limit gives 3.
		for (int[] c : cases)
			assertEquals(c[2], ContactHelper.urgencyLevel(ago(c[1]), 0, c[0]));
	}

	@Test
	public void nextOccurrenceKeepsAComingBirthdayAndMovesAPassedOne() {
		// The birthday is taken as yesterday, today and tomorrow in 1992. The next occurrence
		// keeps today and tomorrow in the current year and moves yesterday one year on. The year
		// is replaced only after cloning, so expected keeps the current year, and a daysBetween of
		// 0 ignores the time of day.
		for (int shift = -1; shift <= 1; shift++) {
			Calendar birthday = Calendar.getInstance();
			birthday.add(Calendar.DAY_OF_MONTH, shift);
			Calendar expected = (Calendar) birthday.clone();
			if (shift < 0)
				expected.add(Calendar.YEAR, 1);
			birthday.set(Calendar.YEAR, 1992);
			assertEquals(0, DateUtils.daysBetween(expected.getTime(), ContactHelper.nextOccurrence(birthday.getTime())));
		}
	}

	@Test
	public void saveInteractionRefusesADuplicateAndKeepsTheLatestLastDate() {
		Subscription c = add("Ann", 1, day("2024-01-01"));
		// The first save is accepted, and the same day again with the first flag true is refused.
		// An earlier day is then accepted: it becomes the first meeting, while the last date stays
		// at the later day.
		assertTrue(InteractionHelper.saveInteraction(record(c, "2024-02-15"), false, false));
		assertFalse(InteractionHelper.saveInteraction(record(c, "2024-02-15"), true, false));
		assertTrue(InteractionHelper.saveInteraction(record(c, "2024-02-01"), true, false));
		Subscription read = db.findContactById(c.getId());
		assertEquals("2024-02-15", f.format(read.getLastDate()));
		assertEquals("2024-02-01", f.format(read.getFirstMeet()));
		// 45 days after the last date is beyond the priority-1 limit of 30
		assertEquals(1, db.findHistory(c.getId(), day("2024-02-15")).getPoints());
	}

	@Test
	public void saveInteractionOnTheFollowUpDateSchedulesTheNextByUnit() {
		String[] next = { null, "2024-03-12", "2024-03-24", "2024-05-10", "2026-03-10" };
		// With interval 2, unit 0 clears the follow-up, and units 1, 2, 3 and 4 move it 2 days, 2
		// weeks, 2 months and 2 years from the follow-up day. An interaction on the day before
		// leaves the follow-up untouched; one on the day itself advances it.
		for (int unit = 0; unit <= 4; unit++) {
			Subscription c = add("C" + unit, 2, null);
			c.setFollowUp(day("2024-03-10"));
			c.setFollowFreq(unit);
			c.setFollowInt(2);
			db.updateContact(c);
			InteractionHelper.saveInteraction(record(c, "2024-03-09"), false, false);
			assertEquals("2024-03-10", f.format(db.findContactById(c.getId()).getFollowUp()));
			InteractionHelper.saveInteraction(record(c, "2024-03-10"), false, false);
			Date date = db.findContactById(c.getId()).getFollowUp();
			assertEquals(next[unit], date == null ? null : f.format(date));
		}
	}
}
