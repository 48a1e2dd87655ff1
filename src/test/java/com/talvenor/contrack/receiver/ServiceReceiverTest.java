/*
 * Sends the receiver's command actions as explicit broadcasts and checks both the answer broadcast
 * and the effects. A check-in writes today's history plus the contact's last method and date. View
 * and call commands start activities for a contact linked to an address-book entry through
 * internalId, the address-book row id, and the lookup key. A contact with internalId 0 has no
 * link.
 */
package com.talvenor.contrack.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import app.model.Reminder;
import app.model.Subscription;
import com.talvenor.contrack.AddressBook;
import com.talvenor.contrack.ui.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private int add(String name, long internalId, String key) {
		Subscription c = new Subscription();
		c.setName(name);
		c.setInternalId(internalId);
		c.setLookupKey(key);
		Program.database.insertContact(c);
		return c.getId();
	}

	/** Sends the action for the contact and returns the REQUEST_PROCESSED answer. */
	private Intent send(String action, int contactId, int method) {
		// The explicit component delivers the intent straight to ServiceReceiver, and idling the
		// main looper runs onReceive before the answer is read.
		app.sendBroadcast(new Intent(app, ServiceReceiver.class).setAction("com.talvenor.contrack.action." + action)
			.putExtra("contactId", contactId).putExtra("method", method));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The recorded broadcasts include the test's own, so the answer is taken as the last one
		// sent.
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("com.talvenor.contrack.event.REQUEST_PROCESSED", answer.getAction());
		assertEquals("com.talvenor.contrack.action." + action, answer.getStringExtra("action"));
		return answer;
	}

	@Test public void checkInRecordsInteraction() {
		int id = add("Ann Lee", 0, null);
		assertEquals(0, send("CHECK_IN", id, 2).getIntExtra("result", -1));
		// History is looked up by the current day, the same day the check-in recorded.
		Reminder history = Program.database.findHistory(id, new Date());
		assertEquals(2, history.getMethod());
		Subscription c = Program.database.findContactById(id);
		assertEquals(2, c.getLastHow());
		assertNotNull(c.getLastDate());
	}

	@Test public void viewAndCallLinkedContact() {
		AddressBook.register();
		long ann = AddressBook.add("Ann Lee", "ann", "555-0101", null, null);
		int id = add("Ann Lee", ann, "ann");
		assertEquals(0, send("VIEW_CONTACT", id, 0).getIntExtra("result", -1));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ann), view.getData());

		// CALL_CONTACT needs CALL_PHONE granted, and the dialled number comes from the linked
		// address-book phone row.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		assertEquals(0, send("CALL_CONTACT", id, 0).getIntExtra("result", -1));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0101", call.getDataString());

		// An unlinked contact has no phone, so the answer carries result -1 with a message and no
		// activity starts.
		Intent answer = send("CALL_CONTACT", add("Bob Stone", 0, null), 0);
		assertEquals(-1, answer.getIntExtra("result", 0));
		assertEquals("Number not found", answer.getStringExtra("message"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
