/*
 * Feeds notifications straight into NotificationService and checks which ones become interactions.
 * With "readNotifications" on, a messaging notification whose title equals a tracked contact's
 * name records today's history for that contact. The method is 1 when the text reports a voice
 * call and 3 otherwise. Unknown titles, other packages, and posts made while the preference is off
 * record nothing.
 */
package com.talvenor.contrack.service;

import static org.junit.Assert.*;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import app.model.Reminder;
import app.model.Subscription;
import com.talvenor.contrack.ui.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	/**
	 * The service is built once per test instance, before any preference is set. The first test
	 * shows that a preference turned on afterwards still takes effect for later notifications.
	 */
	private final NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

	private static int add(String name) {
		Subscription c = new Subscription();
		c.setName(name);
		Program.database.insertContact(c);
		return c.getId();
	}

	private void post(String pkg, String title, String text) {
		Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
			.setContentTitle(title).setContentText(text).build();
		// The post time is 0, yet the record is found under today's date.
		service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 1000, 0, n,
			Process.myUserHandle(), null, 0));
	}

	private static Reminder today(int id) { return Program.database.findHistory(id, new Date()); }

	@Test public void messagesAndCallsFromWhatsAppAreRecorded() {
		Program.preferences.edit().putBoolean("readNotifications", true).commit();
		int ann = add("Ann Lee"), bob = add("Bob Stone");
		post("com.whatsapp", "Ann Lee", "See you at 8");
		post("com.whatsapp", "Bob Stone", "Incoming voice call");
		post("com.whatsapp", "Nobody Known", "hi");
		// The call text gives method 1 and ordinary text gives 3, and the contact's last method
		// follows the latest record.
		assertEquals(3, today(ann).getMethod());
		assertEquals(1, today(bob).getMethod());
		assertEquals(3, Program.database.findContactById(ann).getLastHow());
	}

	@Test public void nothingWhenOffOrFromAnotherApp() {
		int ann = add("Ann Lee");
		post("com.whatsapp", "Ann Lee", "See you at 8");
		Program.preferences.edit().putBoolean("readNotifications", true).commit();
		post("com.example.mail", "Ann Lee", "See you at 8");
		assertNull(today(ann));
		assertNull(Program.database.findContactById(ann).getLastDate());
	}
}
