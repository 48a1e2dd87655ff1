/*
 * Covers reminder scheduling and the reminders a ReminderService run posts. Broadcasts to
 * ServiceReceiver schedule an hourly alarm and, at a forced local hour, start the service. A
 * direct onHandleIntent call then posts separate notifications for an overdue contact, a birthday
 * today and a due follow-up, each with a View action that opens that contact. A second run with an
 * older last check posts a reminder about no recent interaction. One test changes the default time
 * zone, and it is put back afterwards.
 */
package com.talvenor.contrack.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.model.Subscription;
import com.talvenor.contrack.AddressBook;
import com.talvenor.contrack.receiver.ServiceReceiver;
import com.talvenor.contrack.ui.EditContactActivity;
import com.talvenor.contrack.ui.Program;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {
	private TimeZone zone;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * zone is set only by the test that changes the zone, so later tests start with the original
	 * default.
	 */
	@After public void restore() { if (zone != null) TimeZone.setDefault(zone); }

	private Intent broadcast(String action) {
		app.sendBroadcast(new Intent(app, ServiceReceiver.class).setAction("com.talvenor.contrack.action." + action));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the broadcast started no service.
		return shadowOf(app).getNextStartedService();
	}

	/**
	 * Takes 24-hour steps back from now rather than calendar days.
	 */
	private static Date daysAgo(int days) { return new Date(System.currentTimeMillis() - days * 86400000L); }

	private static Subscription add(String name, String key, String birthday, int priority, Date last) {
		Subscription c = new Subscription();
		c.setName(name);
		// Each contact is also added to the address book under the same lookup key and linked
		// through internalId, so register must have run first.
		c.setInternalId(AddressBook.add(name, key, "555-01", birthday, null));
		c.setLookupKey(key);
		c.setPriority(priority);
		c.setLastDate(last);
		Program.database.insertContact(c);
		return c;
	}

	private void assertViewOpens(Notification n, int contactId) throws Exception {
		// The View action is expected last among the notification's actions. Sending its
		// PendingIntent must open EditContactActivity with that contact's id.
		Notification.Action view = n.actions[n.actions.length - 1];
		assertEquals("View", view.title.toString());
		view.actionIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(EditContactActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(contactId, opened.getIntExtra("contactId", -1));
	}

	@Test public void alarmStartsReminderServiceAfterEight() {
		// Scheduling starts no service; it only sets the repeating alarm checked next.
		assertNull(broadcast("SCHEDULE_REMINDER_SERVICE"));
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		assertEquals("com.talvenor.contrack.action.START_REMINDER_SERVICE", shadowOf(alarm.operation).getSavedIntent().getAction());
		// local noon, whatever the hour in UTC (set after ShadowAlarmManager took its default zone)
		zone = TimeZone.getDefault();
		// At 3 UTC the offset becomes +9 hours and at 20 UTC it becomes -8 hours, so local time is
		// 12 and some minutes either way. Offsets stay between -11 and +12 hours.
		long hourUtc = System.currentTimeMillis() / 3600000L % 24;
		TimeZone.setDefault(new SimpleTimeZone((int) (12 - hourUtc) * 3600000, "noon"));
		Intent started = broadcast("START_REMINDER_SERVICE");
		assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
	}

	@Test public void postsTimeLimitBirthdayFollowUpAndNoRecentInteraction() throws Exception {
		AddressBook.register();
		// Today's date with its year replaced by 1992 gives a birthday that falls today.
		String born = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).replaceFirst("^\\d{4}", "1992");
		// Setup: a priority-1 contact last seen 40 days ago is overdue, and a priority-3 contact
		// has its birthday today. A disabled copy of the overdue case must be ignored, and another
		// priority-3 contact has a follow-up due today with notes.
		Subscription tim = add("Tim Late", "tim", null, 1, daysAgo(40));
		Subscription bea = add("Bea Born", "bea", born, 3, null);
		Subscription off = add("Dee Off", "dee", null, 1, daysAgo(40));
		off.setDisabled(true);
		Program.database.updateContact(off);
		Subscription due = add("Fay Due", "fay", null, 3, null);
		due.setFollowUp(new Date());
		due.setFollowNotes("lunch");
		Program.database.updateContact(due);

		Intent intent = new Intent(app, ReminderService.class);
		ReminderService service = Robolectric.buildService(ReminderService.class, intent).create().get();
		// onHandleIntent is called directly, so the run finishes before the posted notifications
		// are read back by their ids.
		service.onHandleIntent(intent);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification limit = shadowOf(nm).getNotification(6850939);
		assertEquals("Time limit exceeded", limit.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertTrue(limit.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Tim Late ("));
		assertEquals(1, limit.number); // the disabled contact is not counted
		assertEquals("com.talvenor.contrack.channel.REMINDERS", limit.getChannelId());
		Notification birthday = shadowOf(nm).getNotification(6850940);
		assertEquals("Birthday today", birthday.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertEquals("Bea Born", birthday.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Notification followUp = shadowOf(nm).getNotification(6850941);
		assertEquals("Contrack", followUp.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Fay Due - lunch", followUp.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// each reminder's View action opens its own contact
		assertViewOpens(limit, tim.getId());
		assertViewOpens(birthday, bea.getId());
		assertViewOpens(followUp, due.getId());

		// next run: nothing new today, no interaction for 40 days, last check 5 days ago
		Program.preferences.edit().putLong("lastIntCheck", daysAgo(5).getTime()).commit();
		// The same service instance runs again and reads the stored last-check time. Notifications
		// from the first run stay posted.
		service.onHandleIntent(intent);
		Notification simple = shadowOf(nm).getNotification(6850938);
		assertEquals("Call somebody", simple.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertEquals("No recent interaction", simple.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Across both runs, two channels are registered, with the reminders channel among them.
		assertEquals(2, shadowOf(nm).getNotificationChannels().size());
	}
}
