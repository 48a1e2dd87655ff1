/*
 * Drives the main screen on its database: list order, search, group filter and navigation, row
 * colour against a time limit, adding people from a fake address book, check-in for several
 * contacts, CSV export, backup and restore, the rating prompt and the about box. Local helpers
 * seed contacts and history straight into Program.database, read the list back through its cursor
 * adapter, and press menus and dialog buttons, idling the main looper after each so queued work
 * has run before the asserts.
 */
package com.talvenor.contrack.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.db.BaseDbAdapter;
import app.model.Reminder;
import app.model.Subscription;

import com.google.android.material.navigation.NavigationView;
import com.talvenor.contrack.AddressBook;
import com.talvenor.contrack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Steps back whole calendar days from now, keeping the time of day; a negative count moves
	 * forward.
	 */
	private static Date daysAgo(int days) {
		Calendar c = Calendar.getInstance(); // calendar days, so a DST change in between does not matter
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime();
	}

	/**
	 * Seeds a contact with only a name and a last date, returning the id insertContact assigned.
	 */
	private static int track(String name, int daysAgo) {
		Subscription c = new Subscription();
		c.setName(name);
		c.setLastDate(daysAgo(daysAgo));
		Program.database.insertContact(c);
		return c.getId();
	}

	private static List<String> names(MainActivity a) {
		ListAdapter adapter = ((ListView) a.findViewById(android.R.id.list)).getAdapter();
		List<String> result = new ArrayList<>();
		// Each adapter item is the list's cursor moved to that row, read by its name column.
		for (int i = 0; i < adapter.getCount(); i++)
			result.add(BaseDbAdapter.getString((Cursor) adapter.getItem(i), "name"));
		return result;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void menu(MainActivity a, int id) {
		shadowOf(a).clickMenuItem(id);
		idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Ticks the given rows of a multi-choice dialog and presses OK. */
	private static void tick(AlertDialog d, int... rows) {
		// Rows are toggled in the given order; with none given, OK alone is pressed.
		for (int row : rows)
			shadowOf(d.getListView()).performItemClick(row);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void listSortsSearchesFiltersGroupsAndNavigates() {
		track("Ann Lee", 10);
		int bob = track("Bob Stone", 3);
		track("Carla Diaz", 20);
		Program.database.addContactCategory(bob, 1);
		// Sort order "1" lists by name; the test expects "3" to put the most recent last date
		// first.
		Program.preferences.edit().putString("sortOrder", "1").commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		assertEquals(asList("Ann Lee", "Bob Stone", "Carla Diaz"), names(a));
		Program.preferences.edit().putString("sortOrder", "3").commit();
		// Pausing and resuming makes the screen read the preference again and reload.
		controller.pause().resume();
		assertEquals(asList("Bob Stone", "Ann Lee", "Carla Diaz"), names(a));

		EditText search = a.findViewById(R.id.edSearch);
		search.setText("ann");
		// Search matches part of the name regardless of case.
		assertEquals(asList("Ann Lee"), names(a));
		search.setText("");

		menu(a, R.id.menGroups); // Family, Friends, Work, No group
		// Row 3 is No group: only the ungrouped Ann and Carla stay, as Bob is in group 1.
		tick(dialog(), 3);
		assertEquals(asList("Ann Lee", "Carla Diaz"), names(a));
		menu(a, R.id.menGroups);
		// The neutral button leads to group management.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(CategoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		NavigationView drawer = a.findViewById(R.id.navigationView);
		int[] items = { R.id.menSettings, R.id.menReport, R.id.menCategories };
		Class<?>[] screens = { PreferencesActivity.class, ChartActivity.class, CategoryActivity.class };
		for (int i = 0; i < items.length; i++) {
			drawer.getMenu().performIdentifierAction(items[i], 0);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void rowColourFollowsAChangedTimeLimit() {
		track("Ann Lee", 10);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = controller.get().findViewById(android.R.id.list);
		// getView with no recycled row builds a fresh one, so the colour reflects the current
		// limit; Ann, 10 days back, changes colour once limitDays1 drops to 5.
		assertEquals(0xFF009900, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDate)).getCurrentTextColor());
		Program.preferences.edit().putString("limitDays1", "5").commit();
		controller.pause().resume();
		assertEquals(0xFFCC0000, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDate)).getCurrentTextColor());
	}

	@Test
	public void addButtonTracksCheckedAddressBookPeopleOnce() {
		AddressBook.register();
		AddressBook.add("Ann Lee", "ann", "555-0101", "1990-03-14", "Acme");
		AddressBook.add("Bob Stone", "bob", "555-0102", null, null);
		AddressBook.add("Carla Diaz", "carla", "555-0103", null, null);
		MainActivity a = launch();
		a.findViewById(R.id.fab).performClick();
		// Not granted yet: the permission is asked for and nothing is listed.
		assertNull(dialog());
		int request = shadowOf(a).getLastRequestedPermission().requestCode;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The answer is delivered by hand, with the request code the screen used.
		a.onRequestPermissionsResult(request, new String[] { Manifest.permission.READ_CONTACTS }, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		assertEquals(3, dialog().getListView().getCount());
		tick(dialog(), 0, 1);
		assertEquals(asList("Ann Lee", "Bob Stone"), names(a));
		// Tracked people keep their address-book lookup key, company and birthday.
		Subscription ann = Program.database.findContact("Ann Lee", true);
		assertEquals("ann", ann.getLookupKey());
		assertEquals("Acme", ann.getCompany());
		// Expected next birthday: this year's 14 March, or next year's once it has passed; today
		// itself stays in this year.
		LocalDate birthday = LocalDate.now().withMonth(3).withDayOfMonth(14);
		if (birthday.isBefore(LocalDate.now()))
			birthday = birthday.plusYears(1);
		assertEquals(birthday.toString(), new java.text.SimpleDateFormat("yyyy-MM-dd").format(ann.getNextBirthday()));

		a.findViewById(R.id.fab).performClick();
		idle();
		// Ticking the same two people again adds no duplicates.
		tick(dialog(), 0, 1);
		assertEquals(2, names(a).size());
	}

	@Test
	public void checkInSeveralOpensCheckinForTheTicked() {
		int ann = track("Ann Lee", 5), bob = track("Bob Stone", 5);
		MainActivity a = launch();
		menu(a, R.id.menCheckin);
		tick(dialog()); // none ticked: nothing starts
		assertNull(shadowOf(a).getNextStartedActivity());
		menu(a, R.id.menCheckin);
		tick(dialog(), 0, 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Ids come in list order; the title names the first and counts the rest.
		assertEquals(asList(ann, bob), intent.getIntegerArrayListExtra("contactIds"));
		CheckinActivity checkin = Robolectric.buildActivity(CheckinActivity.class, intent).setup().get();
		assertEquals("Ann and 1 other", checkin.getTitle().toString());
	}

	/**
	 * Stores a history row without points, for the export test.
	 */
	private static void history(int contactId, int daysAgo, int how, int origin, String details) {
		Reminder h = new Reminder();
		h.setContactId(contactId);
		h.setDate(daysAgo(daysAgo));
		h.setMethod(how);
		h.setOrigin(origin);
		h.setDetails(details);
		Program.database.saveHistory(h);
	}

	@Test
	public void exportWritesCsvAndSharesIt() throws Exception {
		history(track("Ann Lee", 2), 2, 1, 1, "coffee");
		history(track("Bob Stone", 3), 3, 0, 2, null);
		MainActivity a = launch();
		menu(a, R.id.menExport);
		// history.csv goes to the app's external files folder: a header plus one line per
		// interaction.
		List<String> lines = Files.readAllLines(new File(a.getExternalFilesDir(null), "history.csv").toPath());
		assertEquals(3, lines.size());
		// Starts with a byte-order mark and uses ';' as separator.
		assertEquals("\uFEFFDate;Name;Method;Origin;Details", lines.get(0));
		// Dates vary, so only the tail is checked: method 1 and origin 1 export as Phone and Me,
		// method 0 and origin 2 as In person and Other, and null details as an empty last field.
		assertTrue(lines.get(1), lines.get(1).endsWith(";Ann Lee;Phone;Me;coffee"));
		assertTrue(lines.get(2), lines.get(2).endsWith(";Bob Stone;In person;Other;"));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text/csv", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void restoreBringsBackWhatWasBackedUp() {
		int ann = track("Ann Lee", 5);
		MainActivity a = launch();
		menu(a, R.id.menRestore);
		// With no backup made yet, restore fails.
		assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
		menu(a, R.id.menBackup);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup saved to "));
		// Deleting after the backup shows that restore brings the row back and refreshes the list.
		Program.database.deleteContact(ann);
		menu(a, R.id.menRestore);
		assertEquals("Restore done", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("Ann Lee"), names(a));
	}

	@Test
	public void ratingPromptShowsAfterSevenDays() {
		launch();
		// The first launch stamps ratingReminder with now, within a minute's tolerance.
		assertEquals(System.currentTimeMillis(), Program.preferences.getLong("ratingReminder", 0), 60000);
		assertNull(dialog());
		Program.preferences.edit().putLong("ratingReminder", daysAgo(7).getTime()).commit();
		launch();
		assertNull(dialog());
		// Seven days back does not prompt and eight does, so the wait is longer than seven days.
		Program.preferences.edit().putLong("ratingReminder", daysAgo(8).getTime()).commit();
		launch();
		assertEquals("Rate this app", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void aboutShowsTheVersion() {
		MainActivity a = launch();
		menu(a, R.id.menAbout);
		assertEquals("Version 1.0", ((TextView) dialog().findViewById(R.id.tvVersion)).getText().toString());
	}
}
