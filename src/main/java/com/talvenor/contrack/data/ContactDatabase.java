/*
 * Stores contacts, their dated interaction history and their categories in a SQLite database, and
 * reads them back as Subscription and Reminder objects or as raw cursors. Dates are written as
 * yyyy-MM-dd text through one shared formatter. contactToValues with readContact, and
 * historyToValues with readHistory, are matched pairs that must agree on column names.
 * queryContacts builds its SQL text piece by piece, choosing WHERE or AND by searching what it has
 * built so far. Most statistics methods limit History to the last twelve months and pass their
 * results through queryCounts into maps that keep query order.
 */
package com.talvenor.contrack.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.db.BaseDbAdapter;
import app.model.Reminder;
import app.model.Subscription;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactDatabase extends BaseDbAdapter {
	/**
	 * Column list used by findContact and findContactById, so the cursor holds every column that
	 * readContact reads.
	 */
	private final static String[] contactColumns = new String[] { "_id", "internalId", "lookupKey", "name", "lastDate", "lastHow", "lastDetails", "lastReminder", "nextBirthday", "last_birthday_reminder",
			"follow_up", "follow_notes", "follow_freq", "follow_int", "priority", "company", "notes", "firstMeet", "externalId", "source", "photoUrl", "profileUrl", "disabled" };
	/**
	 * Columns fetched by findHistory; readHistory reads each of them by name.
	 */
	private final static String[] historyColumns = new String[] { "contact_id", "Date", "how", "details", "points", "origin", "karma" };
	/**
	 * Day-precision text format for every stored date; yyyy-MM-dd strings sort in the same order
	 * as the dates, which the MAX, ORDER BY and BETWEEN queries rely on.
	 */
	private static DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

	public ContactDatabase(Context context) {
		// Opens contrack.db at schema version 24; SQLiteOpenHelper calls onCreate for a new file
		// and onUpgrade when the stored version is lower.
		super(context, new DatabaseHelper(context, "contrack.db", null, 24));
	}

	/**
	 * Maps a sort code to an ORDER BY clause. Any code outside 1 to 5, such as the 0 passed by
	 * countByStatus, gives null, and queryContacts then adds no ORDER BY. Codes 4 and 5 sort on
	 * daysPriority, an alias that exists only in the queryContacts select list.
	 */
	private String orderBy(int order) {
		String result = null;
		switch (order) {
		case 1:
			result = "name COLLATE LOCALIZED";
			break;
		case 2:
			// disabled sorts ascending, so active rows (0) come before disabled ones (1).
			result = "disabled, lastDate, name COLLATE LOCALIZED";
			break;
		case 3:
			result = "lastDate DESC, name COLLATE LOCALIZED";
			break;
		case 4:
			result = "disabled, daysPriority DESC, name COLLATE LOCALIZED";
			break;
		case 5:
			result = "disabled, lastReminder, daysPriority DESC";
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * _id is left out, so insert lets the database assign it and update never changes it.
	 */
	private ContentValues contactToValues(Subscription contact) {
		ContentValues values = new ContentValues();
		values.put("internalId", contact.getInternalId());
		values.put("lookupKey", contact.getLookupKey());
		values.put("name", contact.getName());
		values.put("priority", contact.getPriority());
		// With the placeholder, julianday(lastDate) is defined, so a never-contacted contact gets
		// a very large daysPriority and sorts first under order 4, and first under the ascending
		// lastDate of order 2.
		values.put("lastDate", contact.getLastDate() == null ? "1900-01-01" : dayFormat.format(contact.getLastDate()));
		values.put("lastHow", contact.getLastHow());
		values.put("lastDetails", contact.getLastDetails());
		values.put("lastReminder", contact.getLastReminder() == null ? null : dayFormat.format(contact.getLastReminder()));
		// A missing birthday is stored as 2099-01-01, which sorts after any real date.
		values.put("nextBirthday", contact.getNextBirthday() == null ? "2099-01-01" : dayFormat.format(contact.getNextBirthday()));
		values.put("last_birthday_reminder", contact.getLastBirthdayReminder() == null ? null : dayFormat.format(contact.getLastBirthdayReminder()));
		values.put("follow_up", contact.getFollowUp() == null ? null : dayFormat.format(contact.getFollowUp()));
		values.put("follow_notes", contact.getFollowNotes());
		values.put("follow_freq", contact.getFollowFreq());
		values.put("follow_int", contact.getFollowInt());
		values.put("company", contact.getCompany());
		values.put("notes", contact.getNotes());
		values.put("firstMeet", contact.getFirstMeet() == null ? null : dayFormat.format(contact.getFirstMeet()));
		values.put("source", contact.getSource());
		values.put("externalId", contact.getExternalId());
		values.put("photoUrl", contact.getPhotoUrl());
		values.put("profileUrl", contact.getProfileUrl());
		// Stored as 1 or 0 to match the disabled = 0 filter in queryContacts.
		values.put("disabled", contact.isDisabled() ? 1 : 0);
		return values;
	}

	// 1900-01-01 and 2099-01-01 are stored as placeholders for a missing date
	public static Date getDate(Cursor cursor, String column) {
		// Static, so ContactExporter and countByStatus use it directly. It reads the column text
		// twice, once for each placeholder, before falling back to the base parser.
		if ("1900-01-01".equals(getString(cursor, column)) || "2099-01-01".equals(getString(cursor, column)))
			return null;
		return BaseDbAdapter.getDate(cursor, column);
	}

	/**
	 * Turns the current cursor row into a Subscription. The cursor must have every column read
	 * here, as queries over contactColumns do.
	 */
	private Subscription readContact(Cursor cursor) {
		Subscription contact = new Subscription();
		contact.setId(getInt(cursor, "_id"));
		contact.setInternalId(getLong(cursor, "internalId"));
		contact.setLookupKey(getString(cursor, "lookupKey"));
		contact.setName(getString(cursor, "name"));
		contact.setPriority(getInt(cursor, "priority"));
		contact.setLastDate(getDate(cursor, "lastDate"));
		try {
			// lastHow is declared TEXT in the schema. If reading it as an int throws, the contact
			// gets 5 instead.
			contact.setLastHow(getInt(cursor, "lastHow"));
		} catch (Exception e) {
			contact.setLastHow(5);
		}
		contact.setLastDetails(getString(cursor, "lastDetails"));
		contact.setLastReminder(getDate(cursor, "lastReminder"));
		contact.setFirstMeet(getDate(cursor, "firstMeet"));
		contact.setSource(getInt(cursor, "source"));
		contact.setExternalId(getString(cursor, "externalId"));
		contact.setPhotoUrl(getString(cursor, "photoUrl"));
		contact.setProfileUrl(getString(cursor, "profileUrl"));
		// A placeholder birthday leaves nextBirthday unset on the new contact.
		if (!"2099-01-01".equals(getString(cursor, "nextBirthday")))
			contact.setNextBirthday(getDate(cursor, "nextBirthday"));
		contact.setLastBirthdayReminder(getDate(cursor, "last_birthday_reminder"));
		contact.setCompany(getString(cursor, "company"));
		contact.setNotes(getString(cursor, "notes"));
		contact.setDisabled(getBoolean(cursor, "disabled"));
		contact.setFollowUp(getDate(cursor, "follow_up"));
		contact.setFollowNotes(getString(cursor, "follow_notes"));
		contact.setFollowFreq(getInt(cursor, "follow_freq"));
		contact.setFollowInt(getInt(cursor, "follow_int"));
		return contact;
	}

	/**
	 * History columns are mapped onto Reminder fields: contact_id to contactId, how to method.
	 * historyToValues must keep the same pairing.
	 */
	private Reminder readHistory(Cursor cursor) {
		Reminder history = new Reminder();
		history.setContactId(getInt(cursor, "contact_id"));
		// Read through the placeholder-aware getDate, so a stored 1900-01-01 or 2099-01-01 comes
		// back as null.
		history.setDate(getDate(cursor, "Date"));
		history.setMethod(getInt(cursor, "how"));
		history.setOrigin(getInt(cursor, "origin"));
		history.setKarma(getInt(cursor, "karma"));
		history.setPoints(getInt(cursor, "points"));
		history.setDetails(getString(cursor, "details"));
		return history;
	}

	/**
	 * Includes contact_id and Date, so saveHistory can use the same values for both its update and
	 * its insert.
	 */
	private ContentValues historyToValues(Reminder history) {
		ContentValues values = new ContentValues();
		values.put("contact_id", history.getContactId());
		values.put("Date", history.getDate()==null ? null : dayFormat.format(history.getDate()));
		values.put("how", history.getMethod());
		values.put("details", history.getDetails());
		values.put("origin", history.getOrigin());
		values.put("karma", history.getKarma());
		values.put("points", history.getPoints());
		return values;
	}

	/**
	 * Returns a raw contact cursor for lists; the caller must close it. daysPriority is the days
	 * since lastDate multiplied by (4 - priority): 10 days at priority 1 gives 30, and at priority
	 * 3 gives 10. showPoints adds a subquery that sums a contact's History points over the last 12
	 * months.
	 */
	public Cursor queryContacts(String filter, List<Integer> categories, int priority, boolean hideDisabled, boolean showPoints, int order) {
		// Only the showPoints variant aliases Contact as c, which its subquery needs for c._id.
		StringBuilder sql = new StringBuilder(showPoints ? "SELECT _id, internalId, lookupKey, name, photoUrl, profileUrl, lastDate, lastHow, lastDetails, lastReminder, nextBirthday, last_birthday_reminder, priority, company, notes, follow_up, disabled, (julianday('now') - julianday(lastDate)) * (4-priority) AS daysPriority, (select sum(points) from History h where h.contact_id = c._id and h.date between date('now', '-12 month') and date('now') ) as points FROM Contact c "
				: "SELECT _id, internalId, lookupKey, name, photoUrl, profileUrl, lastDate, lastHow, lastDetails, lastReminder, nextBirthday, last_birthday_reminder, priority, company, notes, follow_up, disabled, (julianday('now') - julianday(lastDate)) * (4-priority) AS daysPriority FROM Contact ");
		if (filter != null) {
			// indexOf is case-sensitive, so the lowercase where inside the points subquery is not
			// taken as an existing WHERE.
			sql.append(sql.indexOf("WHERE") > -1 ? " AND " : " WHERE ");
			sql.append("name");
			sql.append(" LIKE '%");
			// The escaped filter is wrapped in % so that any name containing it matches.
			sql.append(escape(filter));
			sql.append("%'");
		}

		if (categories != null && categories.size() > 0) {
			sql.append(sql.indexOf("WHERE") > -1 ? " AND " : " WHERE ");
			sql.append("(");
			for (int i = 0; i < categories.size(); i++) {
				int category = categories.get(i);
				if (category > 0) {
					// The first positive category opens the EXISTS clause and later ones only add
					// a comma. For example, [2, 5] yields EXISTS(SELECT 1 FROM Contact_Cat WHERE
					// contact_id = _id AND cat_id IN (2,5)).
					sql.append(sql.indexOf("EXISTS") > -1 ? "," : "EXISTS(SELECT 1 FROM Contact_Cat WHERE contact_id = _id AND cat_id IN (");
					sql.append(category);
				}
			}
			// Closes the IN list and the EXISTS only when a positive category opened them.
			if (sql.indexOf("EXISTS") > -1)
				sql.append("))");

			// category 0 selects contacts without any category
			for (int i = 0; i < categories.size(); i++) {
				int category = categories.get(i);
				if (category == 0) {
					// OR joins the two tests, so with [0, 3] a contact matches when it is in
					// category 3 or in no category.
					if (sql.indexOf("EXISTS") > -1)
						sql.append(" OR ");
					sql.append("NOT EXISTS(SELECT 1 FROM Contact_Cat WHERE contact_id = _id)");
					// Stops after the first 0, so repeated zeros add the test only once.
					break;
				}
			}
			sql.append(")");
		}
		// Keeps contacts whose priority number is at most the given value; 0 applies no priority
		// filter.
		if (priority > 0) {
			sql.append(sql.indexOf("WHERE") > -1 ? " AND " : " WHERE ");
			sql.append("priority <= " + priority);
		}
		if (hideDisabled) {
			sql.append(sql.indexOf("WHERE") > -1 ? " AND " : " WHERE ");
			sql.append("disabled = 0");
		}

		String orderBy = orderBy(order);
		if (orderBy != null) {
			sql.append(" ORDER BY ");
			sql.append(orderBy);
		}

		return database.rawQuery(sql.toString(), null);
	}

	/**
	 * Returns the first matching contact, or null. exact compares the whole name. Otherwise a name
	 * with spaces is reduced to its first and last words, so "Ann Marie Lee" becomes LIKE
	 * '%Ann%Lee%'. COLLATE NOCASE is appended after the whole filter.
	 */
	public Subscription findContact(String name, boolean exact) {
		String filter;
		if (exact)
			filter = "name = '" + escape(name) + "'";
		else if (name.contains(" ")) {
			String name1 = name.substring(0, name.indexOf(" "));
			// name is reused to hold the last word.
			name = name.substring(name.lastIndexOf(" ") + 1);
			filter = "name LIKE '%" + escape(name1) + "%" + escape(name) + "%'";
		} else
			filter = "name LIKE '%" + escape(name) + "%'";

		Cursor cursor = database.query("Contact", contactColumns, filter + " COLLATE NOCASE", null, null, null, null, null);
		Subscription result = null;
		if (cursor.moveToFirst()) {
			result = readContact(cursor);
		}
		cursor.close();
		return result;
	}

	public void removeContactCategories(int contactId) {
		try {
			// Exceptions are printed and swallowed, so callers get no failure signal.
			database.delete("Contact_Cat", "contact_id = " + contactId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addContactCategory(int contactId, int categoryId) {
		// A zero contact or category id inserts nothing. A repeated pair is refused by the
		// Contact_Cat primary key.
		if (contactId == 0 || categoryId == 0) return;
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		values.put("cat_id", categoryId);
		try {
			database.insert("Contact_Cat", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void renameCategory(int catId, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		database.update("Category", values, "_id = " + catId, null);
	}

	public void insertContact(Subscription contact) {
		ContentValues values = contactToValues(contact);
		// insert returns the new row id, or -1 on failure, which is stored on the contact after
		// narrowing to int.
		contact.setId((int) database.insert("Contact", null, values));
	}

	public void updateContact(Subscription contact) {
		ContentValues values = contactToValues(contact);
		database.update("Contact", values, "_id = " + contact.getId(), null);
	}
	
	/**
	 * Keeps one History row per contact per day. It first updates the row keyed by contact_id and
	 * the formatted day, and inserts only when no row matched. Returns true when a new row was
	 * inserted and false when an existing one was overwritten.
	 */
	public boolean saveHistory(Reminder history) {
		ContentValues values = historyToValues(history);
		boolean result = database.update("History", values, "contact_id = " + history.getContactId() + " AND Date = '" + dayFormat.format(history.getDate()) + "'", null) == 0;
		if (result)
			database.insert("History", null, values);
		return result;
	}
	
	public int countHistory(int contactId) {
		// contactId 0 counts every contact's history from the last 12 months; any other id counts
		// all of that contact's history, whatever its date.
		String query = contactId == 0 
				? "SELECT COUNT(1) AS count FROM history h WHERE h.date BETWEEN date('now', '-12 month') AND date('now')"
				: "SELECT COUNT(1) AS count FROM history h WHERE h.contact_id = {0}".replace("{0}", Integer.toString(contactId));
		Cursor cursor = database.rawQuery(query, null);
		int result = 0;
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;		
	}

	public int findContactIdByLookupKey(String lookupKey) {
		Cursor cursor = database.query("Contact", new String[] { "_id" }, "lookupKey = '" + escape(lookupKey) + "'", null, null, null, null, null);
		// -1 means no contact has this lookup key.
		int result = -1;
		if (cursor.moveToFirst())
			result = getInt(cursor, "_id");
		cursor.close();
		return result;
	}

	public Cursor queryHistory(int contactId) {
		// contact_id is aliased to _id because Android cursor adapters require a column with that
		// name.
		return database.rawQuery("SELECT contact_id AS _id, date, how, origin, details FROM History WHERE contact_id = " + contactId + " ORDER BY date DESC", null);
	}

	public void deleteHistory(int contactId, Date date) {
		// Matches the exact day string that historyToValues wrote.
		database.delete("History", "contact_id = " + contactId + " AND date = '" + dayFormat.format(date) + "'", null);
	}

	public Cursor queryContactCategories(int contactId) {
		return database.query("Contact_Cat", new String[] { "cat_id" }, "contact_id = " + contactId, null, null, null, null);
	}

	public int insertCategory(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return (int) database.insert("Category", null, values);
	}
	
	public boolean deleteContact(int contactId) {
		// History rows are removed first. Contact_Cat rows are not deleted here; the schema
		// declares ON DELETE CASCADE for them. Returns true only when a contact row was deleted.
		database.delete("History", "contact_id = " + contactId, null);
		return database.delete("Contact", "_id = " + contactId, null) > 0;
		
	}

	public boolean deleteCategory(int categoryId) {
		return database.delete("Category", "_id = " + categoryId, null) > 0;
	}

	/**
	 * Maps the key column (read as text) to the integer value column, one entry per row. The
	 * LinkedHashMap keeps the ORDER BY order; a repeated key keeps its first position but takes
	 * the later value.
	 */
	private Map<String, Integer> queryCounts(String query, String key, String value) {
		Cursor cursor = database.rawQuery(query, null);
		Map<String, Integer> result = new LinkedHashMap<String, Integer>();
		while (cursor.moveToNext())
			result.put(getString(cursor, key), getInt(cursor, value));
		cursor.close();
		return result;
	}

	public Subscription findContactById(int contactId) {
		Cursor cursor = database.query("Contact", contactColumns, "_id = " + contactId, null, null, null, null, null);		
		Subscription result = null;
		if (cursor.moveToFirst())
			result = readContact(cursor);
		cursor.close();
		return result;
	}

	public Cursor queryAllHistory() {
		// The inner join drops history whose contact no longer exists. Rows are ordered newest day
		// first, then by name.
		return database.rawQuery("SELECT c.name, h.date, h.how, h.origin, h.details FROM History h, Contact c WHERE h.contact_id = c._id ORDER BY h.date DESC, c.name", null);
	}

	public Cursor queryCategories() {
		return database.query("Category", new String[] { "_id", "name" }, null, null, null, null, "name");
	}

	public int countRecentHistory() {
		// Contact id 0 selects the count over all contacts for the last 12 months.
		return countHistory(0);
	}

	public Reminder findHistory(int contactId, Date date) {
		Cursor cursor = database.query("History", historyColumns, "contact_id = " + contactId + " AND Date = '" + dayFormat.format(date) + "'", null, null, null, null, null);		
		Reminder result = null;
		if (cursor.moveToFirst())
			result = readHistory(cursor);
		cursor.close();
		return result;
	}

	public Reminder findLatestHistory(int contactId) {
		// MAX works on the text dates because of their sortable format. With no history, MAX still
		// returns one row holding null; the parse then throws, the exception is ignored, and the
		// method returns null.
		Cursor cursor = database.rawQuery("SELECT MAX(Date) FROM History WHERE contact_id = " + contactId, null);
		Reminder result = null;
		if (cursor.moveToFirst()) {
			Date date = null;
			try {
				date = dayFormat.parse(cursor.getString(0));
			} catch (Exception e) {
			}
			if (date != null)
				result = findHistory(contactId, date);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * A contact in several categories counts each of its history rows once per category. Groups
	 * are formed by category id, with the category name as the map key.
	 */
	public Map<String, Integer> countByGroup() {
		// History of contacts without a category is counted under "(undefined)".
		return queryCounts("SELECT CASE WHEN g.name IS NULL THEN '(undefined)' ELSE g.name END As [group], COUNT(1) AS count"
							 + " FROM history h JOIN contact c ON h.contact_id = c._id"
							 + " LEFT JOIN contact_cat cg ON cg.contact_id = c._id LEFT JOIN category g ON cg.cat_id = g._id"
							 + " WHERE h.date BETWEEN date('now', '-12 month') AND date('now')"
							 + " GROUP BY g._id ORDER BY count DESC", "group", "count");
	}
	
	public Map<String, Integer> countByMethod() {
		// The how value becomes the map key as text.
		return queryCounts("SELECT h.how as method, COUNT(1) AS count"
							 + " FROM history h"
							 + " WHERE h.date BETWEEN date('now', '-12 month') AND date('now')"
							 + " GROUP BY h.how ORDER BY count DESC", "method", "count");
	}
	
	public Map<String, Integer> countByOrigin() {
		return queryCounts("SELECT h.origin as origin, COUNT(1) AS count"
							 + " FROM history h"
							 + " WHERE h.date BETWEEN date('now', '-12 month') AND date('now')"
							 + "GROUP BY h.origin ORDER BY count DESC", "origin", "count");
	}
	
	public Date getLatestLastDate() {
		// MAX can pick the 1900-01-01 placeholder, which getDate turns into null. So the result is
		// null when the table is empty or no contact has a real lastDate.
		Cursor cursor = database.rawQuery("SELECT MAX(lastDate) as lastDate from Contact", null);
		Date lastDate = null;
		if (cursor.moveToFirst()) {
			lastDate = getDate(cursor, "lastDate");
		}
		cursor.close();
		return lastDate;
	}
	
	public Map<String, Integer> countContactsByMonth() {
		// Month keys are yyyymm text, for example 202403. Each contact counts once per month,
		// however many entries it has.
		return queryCounts("SELECT strftime('%Y%m', h.date) AS month, COUNT(DISTINCT h.contact_id) AS count"
							 + " FROM history h"
							 + " WHERE h.date BETWEEN date('now', '-12 month') AND date('now')"
							 + " GROUP BY month ORDER BY month", "month", "count");
	}

	public Map<String, Integer> pointsByMonth() {
		// Sums the points per month; the join leaves out history of contacts that no longer exist.
		return queryCounts("SELECT strftime('%Y%m', h.date) AS month, Sum(h.points) As points"
							 + " FROM contact c, history h WHERE h.contact_id = c._id AND h.date BETWEEN date('now', '-12 month') AND date('now')"
							 + " GROUP BY month ORDER BY month", "month", "points");
	}
	public Map<String, Integer> firstMeetByMonth() {
		// Counts contacts whose firstMeet falls in the last 12 months, per month of firstMeet.
		return queryCounts("SELECT strftime('%Y%m', c.firstMeet) AS month, COUNT(DISTINCT c._id) AS count FROM contact c WHERE c.firstMeet BETWEEN date('now', '-12 month') AND date('now') GROUP BY month ORDER BY month", "month", "count");
	}

	public Map<String, Integer> countByPriority() {
		// Counts history rows from the last 12 months by the priority of their contact, highest
		// count first.
		return queryCounts("SELECT c.priority As priority, COUNT(1) AS count"
							 + " FROM contact c, history h WHERE h.contact_id = c._id AND h.date BETWEEN date('now', '-12 month') AND date('now') GROUP BY c.priority ORDER BY count DESC", "priority", "count");
	}

	public Map<String, Integer> countByStatus() {
		// Walks the non-disabled contacts, unsorted, and classifies each with
		// ContactHelper.urgencyLevel. Levels 1, 2 and 3 count as OK, Warning and Critical, and any
		// other value counts as Undefined.
		Cursor cursor = queryContacts(null, null, 0, true, false, 0);
		int ok = 0, warning = 0, critical = 0, undefined = 0;
		while (cursor.moveToNext()) {
			int lastHow = getInt(cursor, "lastHow");
			Date lastDate = getDate(cursor, "lastDate");
			int priority = getInt(cursor, "priority");
			switch (ContactHelper.urgencyLevel(lastDate, lastHow, priority)) {
			case 1:
				ok++;
				break;
			case 2:
				warning++;
				break;
			case 3:
				critical++;
				break;
			default:
				undefined++;
			}
		}
		cursor.close();
		// All four keys are present even when their count is zero; the HashMap keeps no order.
		Map<String, Integer> result = new HashMap<String, Integer>();
		result.put("OK", ok);
		result.put("Warning", warning);
		result.put("Critical", critical);
		result.put("Undefined", undefined);
		return result;
	}

	public Map<String, Integer> topContacts() {
		// The five contacts with the most history rows in the last 12 months.
		return queryCounts("SELECT c.name As name, COUNT(1) AS count"
							 + " FROM contact c, history h WHERE h.contact_id = c._id AND h.date BETWEEN date('now', '-12 month') AND date('now')"
							 + " GROUP BY c._id ORDER BY count DESC LIMIT 5", "name", "count");
	}

	public int totalPoints() {
		// Sum of points from the last 12 months across all contacts.
		Cursor cursor = database.rawQuery("SELECT Sum(h.points) As points"
								 + " FROM contact c, history h WHERE h.contact_id = c._id AND h.date BETWEEN date('now', '-12 month') AND date('now')", null);
		int result = 0;
		if (cursor.moveToFirst())
			result = cursor.getInt(0);
		cursor.close();
		return result;		
	}

	/**
	 * Creates the schema for a new database and adds later columns when upgrading an older one.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// lastHow is TEXT here, though contactToValues and readContact treat it as an int.
			db.execSQL("CREATE TABLE Contact (_id INTEGER PRIMARY KEY, internalId INTEGER, lookupKey TEXT, name TEXT NOT NULL,"
							+ " priority INTEGER DEFAULT 1, lastDate TEXT, lastHow TEXT, lastDetails TEXT, lastReminder TEXT, nextBirthday TEXT, last_birthday_reminder TEXT,"
							+ " company TEXT, firstMeet TEXT, source INTEGER, externalId TEXT, photoUrl TEXT, profileUrl TEXT, disabled BOOLEAN DEFAULT 0,"
							+ " follow_up TEXT, follow_notes TEXT, follow_freq INTEGER, follow_int INTEGER, notes TEXT) ");
			db.execSQL("CREATE TABLE History (contact_id INTEGER NOT NULL, Date TEXT NOT NULL, how TEXT, details TEXT, origin INTEGER, points INTEGER, karma INTEGER)");

			db.execSQL("CREATE TABLE Category (_id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
			// The composite primary key allows each contact and category pair only once.
			db.execSQL("CREATE TABLE Contact_Cat (contact_id INTEGER NOT NULL REFERENCES Contact(_id) ON DELETE CASCADE, cat_id INTEGER NOT NULL REFERENCES Category(_id) ON DELETE CASCADE,"
							+ " PRIMARY KEY (contact_id,cat_id))");
			// The three default categories are seeded only when the database is first created.
			db.execSQL("INSERT INTO Category (name) VALUES (\"Family\")");
			db.execSQL("INSERT INTO Category (name) VALUES (\"Friends\")");
			db.execSQL("INSERT INTO Category (name) VALUES (\"Work\")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Contrack", "Upgrading database from version " + oldVersion + " to " + newVersion);
			// Each step runs when the old version is below its threshold, so an upgrade from 19
			// applies all four. Errors such as an existing column are ignored so the later steps
			// still run.
			if (oldVersion < 20) {
				try {
					db.execSQL("ALTER TABLE History ADD COLUMN karma INTEGER");
				} catch (Exception e) {

				}
			}
			if (oldVersion < 21) {
				try {
					db.execSQL("ALTER TABLE Contact ADD COLUMN follow_up TEXT");
				} catch (Exception e) {

				}
			}
			if (oldVersion < 22) {
				try {
					db.execSQL("ALTER TABLE Contact ADD COLUMN follow_notes TEXT");
				} catch (Exception e) {

				}
			}
			if (oldVersion < 24) {
				try {
					// Both columns share one try, so if the first ALTER fails the second is
					// skipped.
					db.execSQL("ALTER TABLE Contact ADD COLUMN follow_freq INTEGER");
					db.execSQL("ALTER TABLE Contact ADD COLUMN follow_int INTEGER");
				} catch (Exception e) {

				}
			}
		}
	}
}
