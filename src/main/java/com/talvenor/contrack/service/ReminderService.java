/*
 * Runs one reminder pass per start. It walks the contacts cursor, refreshes each linked contact
 * from the phone's call log and birthday, and collects time-limit, birthday and follow-up
 * reminders into three lists before showing them as notifications. Preferences hold the state
 * shared across passes: "lastContactReminder" limits time-limit reminders to one day, and
 * "lastIntCheck" spaces out the no-activity check. As an IntentService it handles each start on a
 * worker thread and stops itself once its queue is empty. It enters the foreground in onCreate
 * because ServiceReceiver starts it with startForegroundService on newer Android.
 */
package com.talvenor.contrack.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import app.db.BaseDbAdapter;
import app.model.Reminder;
import app.model.Subscription;
import app.util.DateUtils;
import app.util.AppUtils;

import com.talvenor.contrack.R;
import com.talvenor.contrack.data.ContactHelper;
import com.talvenor.contrack.data.InteractionHelper;
import com.talvenor.contrack.ui.NotificationHelper;
import com.talvenor.contrack.ui.NotificationHelper.ContactItem;
import com.talvenor.contrack.ui.Program;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderService extends IntentService {

	public ReminderService() { super(null); }
	@Override public IBinder onBind(Intent intent) { return null; }


	//------------------------------------------------------------------ onCreate
	@Override public void onCreate() {
		super.onCreate();
		startForeground(1, NotificationHelper.buildServiceNotification(ReminderService.this));
	}


	//------------------------------------------------------------------ onHandleIntent
	@Override protected void onHandleIntent(Intent workIntent) {
		processReminders();
	}


	//------------------------------------------------------------------ onDestroy
	@Override public void onDestroy() {
		super.onDestroy();
		Log.d("Contrack", "ReminderService stopped");
	}


	//------------------------------------------------------------------ processReminders
	private void processReminders() {
		Log.d("Contrack","ReminderService processing started");

		// Reading the call log needs "lflag" on; "readCallLog" then defaults to true.
		boolean canReadCallLog = false;
		if(Program.preferences.getBoolean("lflag", false))
			canReadCallLog = Program.preferences.getBoolean("readCallLog", true);

		//default reminders should not be shown if a reminder was already displayed today
		Date date = new Date();
		long lastDate = Program.preferences.getLong("lastContactReminder", 0);
		// True when no reminder date was stored, or when the stored one falls on a different day
		// than now.
		boolean defaultRemindersEnabled = lastDate <= 0 ||
			DateUtils.daysBetween(new Date(lastDate), date) != 0;

		// The method is stored as a string preference. A non-numeric value throws here, before the
		// cursor is opened.
		int defaultMethod = Integer.parseInt(Program.preferences.getString(
			"defaultMethod", "1"));

		List<ContactItem> timeLimitReminders = new ArrayList<>();
		List<ContactItem> birthdayReminders = new ArrayList<>();
		List<ContactItem> followUps = new ArrayList<>();
		Cursor cursor =
			Program.database.queryContacts(null, null, 0, false, false, 5);

		int cnt = 0;
		Subscription contact = null;
		try {
			while (cursor.moveToNext()) {
				// Each row has its own try, so an exception is logged and the loop moves on to the
				// next contact.
				try {
					boolean save = false;
					int id = BaseDbAdapter.getInt(cursor, "_id");
					// The row supplies only the id; the full contact is loaded from the database.
					contact = Program.database.findContactById(id);

					//call log and birthday are only checked for linked contacts
					if (contact.isLinked()) {
						if (canReadCallLog) {
							Date lastContacted = ContactHelper.getLastContacted(this, contact.getInternalId(),
								contact.getLookupKey());
							// A call-log date newer than the stored last date, or any call-log
							// date when none is stored, becomes an interaction with the default
							// method.
							if (lastContacted != null && (contact.getLastDate() == null ||
								DateUtils.compareDays(contact.getLastDate(), lastContacted) > 0)) {
								Reminder record = new Reminder();
								record.setContactId(contact.getId());
								record.setDate(lastContacted);
								record.setMethod(defaultMethod);
								record.setOrigin(1);

								boolean isSuccess = InteractionHelper.saveInteraction(
									record, false, false);
								// When the save fails, the last date and method are written onto
								// the contact directly and stored with the other changes. On
								// success the contact is reloaded, so the checks below see the
								// values the save stored.
								if(!isSuccess) {
									contact.setLastDate(lastContacted);
									contact.setLastHow(defaultMethod);
									save = true;
								} else {
									contact = Program.database.findContactById(id);
								}
							}
						}

						Date birthday = ContactHelper.getBirthday(this, contact.getInternalId(),
							contact.getLookupKey());
						// A birthday removed from the phone clears the stored one. Otherwise the
						// next occurrence is stored only when it differs, so unchanged contacts
						// are not rewritten.
						if (birthday == null && contact.getNextBirthday() != null) {
							contact.setNextBirthday(null);
							save = true;
						} else if (birthday != null) {
							birthday = ContactHelper.nextOccurrence(birthday);
							if (!birthday.equals(contact.getNextBirthday())) {
								contact.setNextBirthday(birthday);
								save = true;
							}
						}
						if (contact.getNextBirthday() != null) {
							int diff = DateUtils.compareDays(contact.getNextBirthday(), date);
							// A positive compareDays moves the stored birthday one year forward.
							// Zero means today, and lastBirthdayReminder limits that reminder to
							// once per day.
							if (diff > 0) {
								Calendar cal = Calendar.getInstance();
								cal.setTime(contact.getNextBirthday());
								cal.add(Calendar.YEAR, 1);
								contact.setNextBirthday(cal.getTime());
								save = true;
							} else if (diff == 0 && (contact.getLastBirthdayReminder() == null ||
								DateUtils.daysBetween(contact.getLastBirthdayReminder(), date) != 0)) {
								birthdayReminders.add(new ContactItem(contact,
									getString(R.string.birthday_for_today), contact.getName()));
								contact.setLastBirthdayReminder(date);
								save = true;
							}
						}
					}

					// cnt counts every enabled contact at urgency level 3, but the size check lets
					// into the list only the first such contact with no reminder in the last 7
					// days. For example, with four such contacts, the list holds one item and cnt
					// is 4; cnt is passed to the notification as the total.
					if (defaultRemindersEnabled) {
						if (!contact.isDisabled() && contact.getLastDate() != null &&
							ContactHelper.urgencyLevel(contact.getLastDate(), contact.getLastHow(),
								contact.getPriority()) == 3) {
							++cnt;
							if ((contact.getLastReminder() == null ||
								DateUtils.daysBetween(contact.getLastReminder(), date) >= 7) &&
								timeLimitReminders.size() == 0) {
								String msg = getString(R.string.contact_reminder);
								String text = contact.getName() + " (" +
									DateUtils.formatDateDifference(this, contact.getLastDate(),
										date, false) + ')';
								timeLimitReminders.add(
									new ContactItem(contact, msg, text));
								contact.setLastReminder(date);
								save = true;
							}
						}
					}

					// This check shares lastReminder with the time-limit check. A contact given a
					// time-limit reminder in this pass has a daysBetween of 0, so it gets no
					// follow-up reminder in the same pass.
					Date fuDate = contact.getFollowUp();
					if (fuDate != null && (contact.getLastReminder() == null ||
						DateUtils.daysBetween(contact.getLastReminder(), date) > 0) &&
						DateUtils.compareDays(contact.getFollowUp(), date) >= 0) {
						String text = contact.getName() + (AppUtils.isEmpty(contact.getFollowNotes()) ? "" :
							" - " + contact.getFollowNotes());
						String msg = getString(R.string.follow_up);
						followUps.add(new ContactItem(contact, msg, text));
						contact.setLastReminder(date);
						save = true;
					}

					// Changes are written once per contact, and only when some step above set
					// save.
					if (save)
						Program.database.updateContact(contact);
				} catch(Exception e) {
					Log.e("Contrack", "ReminderService: Contact: " +
						((contact != null) ? contact.getName() : "null") +
						" Exception: " + e.getMessage());
				}
			}

			// A single entry gets a contact reminder and more than one gets a grouped reminder;
			// birthdays and follow-ups below use the same split.
			if(timeLimitReminders.size() == 1) {
				NotificationHelper.showContactReminder(this,
					"Contrack",
					getString(R.string.time_limit_exceeded),
					timeLimitReminders.get(0), cnt, 1);
			} else if(timeLimitReminders.size() > 1) {
				NotificationHelper.showGroupedReminder(this,
					"Contrack",
					(cnt + " " + getString(R.string.time_limits_exceeded)),
					timeLimitReminders, cnt, 1);
			}
			if(birthdayReminders.size() == 1) {
				NotificationHelper.showContactReminder(this,
					"Contrack",
					getString(R.string.birthday_for_today),
					birthdayReminders.get(0), 0, 2);
			} else if(birthdayReminders.size() > 1) {
				NotificationHelper.showGroupedReminder(this,
					"Contrack",
					(birthdayReminders.size() + " " +
						getString(R.string.birthdays_for_today)),
					birthdayReminders, 0, 2);
			}
			if(followUps.size() == 1) {
				NotificationHelper.showContactReminder(this,
					"Contrack",
					getString(R.string.follow_up),
					followUps.get(0), 0, 3);
			} else if(followUps.size() > 1) {
				NotificationHelper.showGroupedReminder(this,
					"Contrack",
					(followUps.size() + " " +
						getString(R.string.follow_ups_today)),
					followUps, followUps.size(), 3);
			}

			// Storing today's date here turns defaultRemindersEnabled off for the rest of the day.
			if(timeLimitReminders.size() > 0) {
				SharedPreferences.Editor editor = Program.preferences.edit();
				editor.putLong("lastContactReminder", date.getTime());
				editor.apply();
			} else if(timeLimitReminders.size() == 0 && birthdayReminders.size() == 0) {
				//check if there is an activity within the time span
				long lastCheckDate = Program.preferences.getLong("lastIntCheck", 0);
				// With no stored check date, the first pass only records one. After that the check
				// runs once more than 3 days have passed (for example, a date stored 4 days ago),
				// and it shows a reminder only when the newest last-contact date is over 7 days
				// old.
				if(lastCheckDate != 0) {
					if(DateUtils.daysBetween(new Date(lastCheckDate), date) > 3) {
						SharedPreferences.Editor editor;
						Date latestLastDate = Program.database.getLatestLastDate();
						if(latestLastDate != null) {
							//if no activity is detected for last 7 days then show reminder
							int diff = DateUtils.daysBetween(latestLastDate, date);
							if(diff > 7) NotificationHelper.showSimpleReminder(this,
								"Contrack", getString(R.string.call_somebody),
								getString(R.string.no_recent_interaction));
						}

						// The check date moves forward whether or not a reminder was shown.
						editor = Program.preferences.edit();
						editor.putLong("lastIntCheck", date.getTime());
						editor.apply();
					}
				} else { //last date not set
					SharedPreferences.Editor editor = Program.preferences.edit();
					editor.putLong("lastIntCheck", date.getTime());
					editor.apply();
				}
			}

			Log.d("Contrack","ReminderService processing finished");
		} finally {
			// The cursor is closed even when the loop or the notifications throw.
			if(cursor != null) cursor.close();
		}
	}

}
