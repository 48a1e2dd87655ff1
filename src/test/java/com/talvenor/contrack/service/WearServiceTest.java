/*
 * Plays a watch sending messages to the wear service and checks the answers: /list and /contact
 * replies are read back as DataMaps through the Wearable DataClient, /checkin changes the shared
 * Program.database, and /call and /view answer with broadcasts. Every message is followed by
 * idling the main looper so work the service posts has run before the asserts.
 */
package com.talvenor.contrack.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.model.Subscription;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.talvenor.contrack.ui.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final WearService service = Robolectric.buildService(WearService.class).create().get();

	/**
	 * Returns the id that insertContact filled into the new row, so later payloads can name this
	 * contact.
	 */
	private static int add(String name, Date last, boolean disabled) {
		Subscription c = new Subscription();
		c.setName(name);
		c.setLastDate(last);
		c.setDisabled(disabled);
		Program.database.insertContact(c);
		return c.getId();
	}

	private void message(String path, String data) {
		service.onMessageReceived(new MessageEvent(path, data == null ? null : data.getBytes(), "watch"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws when nothing was broadcast yet, as the index then becomes -1.
		return sent.get(sent.size() - 1);
	}

	@Test public void watchMessages() {
		// 40 * 86400000 is 3,456,000,000 ms, past the int range, hence the long literal.
		int ann = add("Ann Lee", new Date(System.currentTimeMillis() - 40 * 86400000L), false);
		add("Bob Stone", null, true);
		int cy = add("Cy Young", null, false);
		DataClient watch = Wearable.getDataClient(app);

		message("/list", null);
		List<DataMap> items = watch.getDataMap("/list").getDataMapArrayList("items");
		// Disabled Bob is left out; Ann, last seen 40 days ago, comes with state 3 and Cy, never
		// seen, with state 0.
		assertEquals(2, items.size());
		assertEquals(ann, items.get(0).getInt("id"));
		assertEquals("Ann Lee", items.get(0).getString("name"));
		assertEquals(3, items.get(0).getInt("state"));
		assertEquals("Cy Young", items.get(1).getString("name"));
		assertEquals(0, items.get(1).getInt("state"));

		message("/contact", String.valueOf(cy));
		assertEquals("Cy Young", watch.getDataMap("/contact").getString("name"));

		// The payload is the id and a method number joined by '|': the check-in is stored under
		// today's date and the method is copied to the contact.
		message("/checkin", cy + "|1");
		assertEquals(1, Program.database.findHistory(cy, new Date()).getMethod());
		assertEquals(1, Program.database.findContactById(cy).getLastHow());

		message("/call", String.valueOf(ann));
		assertEquals("com.talvenor.contrack.action.CALL_CONTACT", lastBroadcast().getStringExtra("action"));
		message("/view", String.valueOf(cy));
		assertEquals("com.talvenor.contrack.action.VIEW_CONTACT", lastBroadcast().getStringExtra("action"));
		assertEquals(-1, lastBroadcast().getIntExtra("result", 0));
	}
}
