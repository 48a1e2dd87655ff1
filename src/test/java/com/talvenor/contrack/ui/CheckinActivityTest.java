/*
 * Covers the check-in screen reached from a contact's page, from the main screen's check-in for
 * all and from a history row. Saving writes a history row with points, updates the contact's
 * last-interaction fields, and compares the new point total with the lastLevel preference to
 * choose between a badge screen and a points toast. Opening a history row instead edits or removes
 * that row, after which the contact page, on getting a result back, recomputes its last
 * interaction from what remains.
 */
package com.talvenor.contrack.ui;

import static com.talvenor.contrack.ui.Records.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvenor.contrack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.model.Reminder;
import app.model.Subscription;

@RunWith(RobolectricTestRunner.class)
public class CheckinActivityTest {

	/**
	 * Opens a contact's page straight from its id extra, bypassing the main list.
	 */
	private EditContactActivity openEdit(Subscription contact) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), EditContactActivity.class);
		open.putExtra("contactId", contact.getId());
		return Robolectric.buildActivity(EditContactActivity.class, open).setup().get();
	}

	/**
	 * Takes the activity that from just started, asserts it is the check-in screen and brings it
	 * up with that same intent, so its extras carry over.
	 */
	private CheckinActivity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CheckinActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CheckinActivity.class, intent).setup().get();
	}

	@Test
	public void firstCheckinInPersonAsksFirstContactScoresAndOpensNewLevel() {
		Subscription bob = track("Bob Stone", 0, null, daysAgo(5));
		// Bob's 46 points make the starting total, and lastLevel 1 is the level already shown.
		history(bob.getId(), daysAgo(5), 1, 1, 46, null);
		Program.preferences.edit().putInt("lastLevel", 1).commit();
		Subscription ann = track("Ann Lee", 0, null, null);
		EditContactActivity edit = openEdit(ann);
		edit.findViewById(R.id.fab).performClick();
		CheckinActivity checkin = next(edit);

		Date yesterday = daysAgo(1);
		pickDate(checkin.findViewById(R.id.edDate), yesterday);
		((Spinner) checkin.findViewById(R.id.spHow)).setSelection(0);
		((CheckBox) checkin.findViewById(R.id.chkKarma)).setChecked(true);
		// Ann has no last date, so saving asks the first-contact question; answering yes adds its
		// bonus and sets the first-meeting date.
		checkin.findViewById(R.id.btnSave).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(checkin.getString(R.string.new_contact_question), shadowOf(question).getTitle());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// 1 + my initiative + in person + karma + first contact 2
		Reminder saved = Program.database.findHistory(ann.getId(), yesterday);
		assertEquals(6, saved.getPoints());
		assertEquals(0, saved.getMethod());
		assertEquals(1, saved.getOrigin());
		Subscription after = Program.database.findContactById(ann.getId());
		// Both the last date and the first meeting take the picked day, not today.
		assertEquals(ymd(yesterday), ymd(after.getLastDate()));
		assertEquals(ymd(yesterday), ymd(after.getFirstMeet()));
		assertTrue(checkin.isFinishing());

		// 46 + 6 points: level 2
		Intent badge = shadowOf(checkin).getNextStartedActivity();
		// Reaching a level above the stored one starts a badge screen in place of a points toast.
		assertEquals(BadgeActivity.class.getName(), badge.getComponent().getClassName());
		assertEquals(2, badge.getIntExtra("level", 0));
		assertEquals(2, Program.preferences.getInt("lastLevel", 0));
		BadgeActivity shown = Robolectric.buildActivity(BadgeActivity.class, badge).setup().get();
		assertEquals(checkin.getString(R.string.level) + " 2", ((TextView) shown.findViewById(R.id.tvLevel)).getText().toString());
	}

	@Test
	public void severalAtOnceRefuseFutureDateThenSaveARowEach() {
		Subscription ann = track("Ann Lee", 0, null, daysAgo(10));
		Subscription bob = track("Bob Stone", 0, null, daysAgo(10));
		Program.preferences.edit().putInt("lastLevel", 1).commit();
		Intent intent = checkinAllFromMain();
		assertEquals(2, intent.getIntegerArrayListExtra("contactIds").size());
		CheckinActivity checkin = Robolectric.buildActivity(CheckinActivity.class, intent).setup().get();

		// Tomorrow is refused with a toast, nothing is saved and the screen stays open.
		pickDate(checkin.findViewById(R.id.edDate), daysAgo(-1));
		checkin.findViewById(R.id.btnSave).performClick();
		assertEquals(checkin.getString(R.string.date_future), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Program.database.countHistory(ann.getId()));
		assertFalse(checkin.isFinishing());

		checkin.findViewById(R.id.btnToday).performClick();
		checkin.findViewById(R.id.btnSave).performClick();
		Date today = new Date();
		for (Subscription c : new Subscription[] { ann, bob }) {
			// 1 + my initiative + within the 30-day limit; by phone, no karma
			assertEquals(3, Program.database.findHistory(c.getId(), today).getPoints());
			assertEquals(ymd(today), ymd(Program.database.findContactById(c.getId()).getLastDate()));
		}
		// no new level: the points earned are told
		assertTrue(ShadowToast.getTextOfLatestToast().contains(checkin.getString(R.string.points_earned, 6)));
		// The 6 told is both rows' 3 points added together; lastLevel stays 1, so no badge screen
		// starts.
		assertNull(shadowOf(checkin).getNextStartedActivity());
		assertTrue(checkin.isFinishing());
	}

	@Test
	public void historyRowOpensItsRecordToUpdateAndRemove() {
		Subscription ann = track("Ann Lee", 0, null, daysAgo(3));
		history(ann.getId(), daysAgo(3), 1, 1, 2, "call");
		history(ann.getId(), daysAgo(10), 3, 2, 1, "chat");
		EditContactActivity edit = openEdit(ann);
		ListView list = edit.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());

		// Row 0 is the 3-day-old row, whose method 1 and details load into the form.
		shadowOf(list).performItemClick(0);
		CheckinActivity checkin = next(edit);
		assertEquals(1, ((Spinner) checkin.findViewById(R.id.spHow)).getSelectedItemPosition());
		EditText details = checkin.findViewById(R.id.edDetails);
		assertEquals("call", details.getText().toString());
		details.setText("lunch");
		((Spinner) checkin.findViewById(R.id.spHow)).setSelection(0);
		// Saving an opened row updates it in place, so the count stays 2.
		checkin.findViewById(R.id.btnSave).performClick();
		assertEquals(checkin.getString(R.string.record_updated), ShadowToast.getTextOfLatestToast());
		Reminder updated = Program.database.findHistory(ann.getId(), daysAgo(3));
		assertEquals("lunch", updated.getDetails());
		assertEquals(0, updated.getMethod());
		assertEquals(2, Program.database.countHistory(ann.getId()));

		shadowOf(list).performItemClick(0);
		// Peeked rather than taken, so next() still gets this intent and it can later be answered
		// with a result.
		Intent again = shadowOf(edit).peekNextStartedActivity();
		checkin = next(edit);
		checkin.findViewById(R.id.btnRemove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(Program.database.findHistory(ann.getId(), daysAgo(3)));
		assertEquals(1, Program.database.countHistory(ann.getId()));
		assertTrue(checkin.isFinishing());

		// back on the contact, its last interaction is the one left
		shadowOf(edit).receiveResult(again, Activity.RESULT_OK, null);
		Subscription after = Program.database.findContactById(ann.getId());
		assertEquals(ymd(daysAgo(10)), ymd(after.getLastDate()));
		assertEquals(3, after.getLastHow());
		assertEquals("chat", after.getLastDetails());
		assertEquals(1, list.getAdapter().getCount());
	}
}
