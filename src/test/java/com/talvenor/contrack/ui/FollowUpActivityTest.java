/*
 * Checks the follow-up screen opened from a contact's page: a plain follow-up must lie after today
 * and can be moved or cancelled, while repeat settings are enabled only with Program.proUnlocked
 * and make a check-in move a due follow-up forward. Values are re-read from the database after
 * each save, so each check sees what the screen stored rather than the object made at setup.
 */
package com.talvenor.contrack.ui;

import static com.talvenor.contrack.ui.Records.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvenor.contrack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.model.Subscription;

@RunWith(RobolectricTestRunner.class)
public class FollowUpActivityTest {

	/**
	 * Goes through the contact page's follow-up button and returns the intent, so the test can
	 * reopen the screen with it after each save.
	 */
	private Intent followUpIntent(Subscription contact) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), EditContactActivity.class);
		open.putExtra("contactId", contact.getId());
		EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, open).setup().get();
		edit.findViewById(R.id.btnFollowUp).performClick();
		Intent intent = shadowOf(edit).getNextStartedActivity();
		assertEquals(FollowUpActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private FollowUpActivity open(Intent intent) {
		return Robolectric.buildActivity(FollowUpActivity.class, intent).setup().get();
	}

	private Subscription find(Subscription c) {
		return Program.database.findContactById(c.getId());
	}

	@Test
	public void scheduleRefusesTodayThenEditAndCancelWithoutPro() {
		Subscription ann = track("Ann Lee", 0, null, daysAgo(3));
		Intent intent = followUpIntent(ann);
		FollowUpActivity screen = open(intent);
		// Without pro the repeat controls are disabled, and with no follow-up set there is nothing
		// to cancel.
		assertFalse(screen.findViewById(R.id.spFrequency).isEnabled());
		assertFalse(screen.findViewById(R.id.edInterval).isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.btnCancel).getVisibility());

		screen.findViewById(R.id.btnToday).performClick();
		screen.findViewById(R.id.btnSave).performClick();
		// Today is refused, as the date must be in the future.
		assertEquals(screen.getString(R.string.inform_future_date), ShadowToast.getTextOfLatestToast());
		assertNull(find(ann).getFollowUp());
		assertFalse(screen.isFinishing());

		pickDate(screen.findViewById(R.id.edDate), daysAgo(-5));
		((EditText) screen.findViewById(R.id.edNotes)).setText("bring the book");
		screen.findViewById(R.id.btnSave).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(ymd(daysAgo(-5)), ymd(find(ann).getFollowUp()));
		assertEquals("bring the book", find(ann).getFollowNotes());

		// Reopening shows the saved follow-up: cancel now appears and the notes are filled in.
		screen = open(intent);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnCancel).getVisibility());
		assertEquals("bring the book", ((EditText) screen.findViewById(R.id.edNotes)).getText().toString());
		pickDate(screen.findViewById(R.id.edDate), daysAgo(-7));
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals(ymd(daysAgo(-7)), ymd(find(ann).getFollowUp()));

		screen = open(intent);
		// Cancel clears the date and both repeat values to 0 but leaves the notes.
		screen.findViewById(R.id.btnCancel).performClick();
		assertTrue(screen.isFinishing());
		Subscription after = find(ann);
		assertNull(after.getFollowUp());
		assertEquals(0, after.getFollowFreq());
		assertEquals(0, after.getFollowInt());
		assertEquals("bring the book", after.getFollowNotes());
	}

	@Test
	public void withProRepeatEveryTwoWeeksMovesOnAtCheckinAndNoRepeatClears() {
		Program.proUnlocked = true;
		Subscription ann = track("Ann Lee", 0, null, daysAgo(20));
		FollowUpActivity screen = open(followUpIntent(ann));
		Spinner frequency = screen.findViewById(R.id.spFrequency);
		assertTrue(frequency.isEnabled());
		// Position 2 with interval 2 is stored as frequency 2 and interval 2, which the test name
		// reads as every two weeks.
		frequency.setSelection(2);
		((EditText) screen.findViewById(R.id.edInterval)).setText("2");
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals(2, find(ann).getFollowFreq());
		assertEquals(2, find(ann).getFollowInt());

		// days pass: the follow-up is now 3 days back
		Subscription due = find(ann);
		// Moves Ann's follow-up into the past so the check-in finds it due.
		due.setFollowUp(daysAgo(3));
		Program.database.updateContact(due);
		Subscription bob = track("Bob Stone", 0, null, daysAgo(20));
		bob.setFollowUp(daysAgo(3));
		Program.database.updateContact(bob);
		Subscription carl = track("Carl Diaz", 0, null, daysAgo(20));
		carl.setFollowUp(daysAgo(-5));
		Program.database.updateContact(carl);

		CheckinActivity checkin = Robolectric.buildActivity(CheckinActivity.class, checkinAllFromMain()).setup().get();
		checkin.findViewById(R.id.btnSave).performClick();
		// Ann moves 14 days ahead, counted from the check-in rather than from the old date, which
		// would give 11; Bob, due without repeat, is cleared, and Carl, still in the future, is
		// left alone.
		assertEquals(ymd(daysAgo(-14)), ymd(find(ann).getFollowUp()));
		assertNull(find(bob).getFollowUp());
		assertEquals(ymd(daysAgo(-5)), ymd(find(carl).getFollowUp()));
	}
}
