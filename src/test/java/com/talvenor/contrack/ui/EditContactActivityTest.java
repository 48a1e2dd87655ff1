/*
 * Exercises the contact page for a contact linked to an AddressBook entry and for one whose entry
 * does not exist. The linked case is reached from the main list, uses the entry for calling and
 * viewing, and saves edits together with address-book fields when back is pressed; the unlinked
 * case hides calling, turns viewing into a dialog, and checks that removal needs confirmation and
 * takes the history with it.
 */
package com.talvenor.contrack.ui;

import static org.junit.Assert.*;
import static com.talvenor.contrack.ui.Records.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.talvenor.contrack.AddressBook;
import com.talvenor.contrack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.model.Subscription;

@RunWith(RobolectricTestRunner.class)
public class EditContactActivityTest {

	@Test
	public void tapOpensLinkedContactThatCallsViewsAndSavesOnBack() {
		// Both tests call register before adding entries or tracking; add returns the id the
		// tracked contact is then linked by.
		AddressBook.register();
		long abId = AddressBook.add("Ann Lee", "ann", "555-0101", "1990-03-14", "Acme");
		// With CALL_PHONE granted, the call button starts ACTION_CALL directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		Subscription ann = track("Ann Lee", abId, "ann", null);
		history(ann.getId(), daysAgo(3), 1, 1, 2, "call about the trip");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(EditContactActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ann.getId(), open.getIntExtra("contactId", 0));

		EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, open).setup().get();
		assertEquals("Ann Lee", edit.getSupportActionBar().getTitle());
		assertEquals(1, ((ListView) edit.findViewById(android.R.id.list)).getAdapter().getCount());

		edit.findViewById(R.id.btnCall).performClick();
		Intent call = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number comes from the address-book entry, not from the tracked row.
		assertEquals("tel:555-0101", call.getDataString());

		edit.findViewById(R.id.btnView).performClick();
		Intent view = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://com.android.contacts/contacts/" + abId, view.getDataString());

		((EditText) edit.findViewById(R.id.edNotes)).setText("likes jazz");
		((Spinner) edit.findViewById(R.id.spPriority)).setSelection(2);
		((Switch) edit.findViewById(R.id.chkEnabled)).setChecked(false);
		// Back saves the form: spinner position 2 is stored as priority 3, and the switch turned
		// off marks the contact disabled.
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		Subscription saved = Program.database.findContactById(ann.getId());
		assertEquals("likes jazz", saved.getNotes());
		assertEquals(3, saved.getPriority());
		assertTrue(saved.isDisabled());
		// Company and birthday come from the linked address-book entry.
		assertEquals("Acme", saved.getCompany());
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(saved.getNextBirthday());
		assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
		assertEquals(14, birthday.get(Calendar.DAY_OF_MONTH));
		// Compared with yesterday so a birthday falling today, at a time earlier than now, still
		// passes.
		assertFalse(saved.getNextBirthday().before(daysAgo(1)));
	}

	@Test
	public void missingAddressBookRowAsksToRelinkAndRemoveDeletesAfterConfirm() {
		AddressBook.register();
		// Id 99 and key gone match no registered entry, so the link counts as missing.
		Subscription gone = track("Old Friend", 99, "gone", null);
		history(gone.getId(), daysAgo(5), 0, 1, 2, null);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), EditContactActivity.class);
		open.putExtra("contactId", gone.getId());
		EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, open).setup().get();
		assertEquals(View.GONE, edit.findViewById(R.id.btnCall).getVisibility());

		edit.findViewById(R.id.btnView).performClick();
		// With no entry to open, viewing shows a dialog instead of starting an activity.
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		edit.findViewById(R.id.btnRemove).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(Program.database.findContactById(gone.getId()));

		edit.findViewById(R.id.btnRemove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(Program.database.findContactById(gone.getId()));
		// The contact's history rows are deleted with it.
		assertEquals(0, Program.database.countHistory(gone.getId()));
		assertEquals(edit.getString(R.string.contact_removed), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// a widget or reminder still holding the removed contact's id closes the screen
		assertTrue(Robolectric.buildActivity(EditContactActivity.class, open).setup().get().isFinishing());
	}
}
