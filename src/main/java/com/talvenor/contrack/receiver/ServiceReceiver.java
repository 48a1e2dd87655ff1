/*
 * Handles the app's broadcast actions. On boot or on a schedule request it sets an hourly inexact
 * alarm that sends START_REMINDER_SERVICE back to this same receiver, which then launches
 * ReminderService. The CHECK_IN, VIEW_CONTACT and CALL_CONTACT actions act on the contact named by
 * the "contactId" extra and always end in sendResult, so the caller learns the outcome. Any other
 * action falls through and does nothing.
 */
package com.talvenor.contrack.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.Reminder;
import app.model.Subscription;

import com.talvenor.contrack.data.ContactHelper;
import com.talvenor.contrack.data.InteractionHelper;
import com.talvenor.contrack.service.ReminderService;
import com.talvenor.contrack.ui.Program;

import java.util.Calendar;
import java.util.Date;

public class ServiceReceiver extends BroadcastReceiver {

	//------------------------------------------------------------------ sendResult
	private void sendResult(Context c, String action, int result, String message) {
		Intent i = new Intent("com.talvenor.contrack.event.REQUEST_PROCESSED");
		i.putExtra("action", action);
		i.putExtra("result", result);
		i.putExtra("message", message);
		c.sendBroadcast(i);
	}

	//------------------------------------------------------------------ onReceive
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Boot and the explicit schedule action share one path, so the alarm is set again after a
		// reboot, when alarms set earlier no longer exist.
		if(Intent.ACTION_BOOT_COMPLETED.equals(action) ||
			"com.talvenor.contrack.action.SCHEDULE_REMINDER_SERVICE".equals(action)) {

			// Schedule an alarm event to start ReminderService periodically
			Calendar  cal = Calendar.getInstance();
			cal.add(Calendar.MILLISECOND, 60000);

			// First run in one minute, then repeat approximately once an hour
			Intent alarmIntent = new Intent(context, ServiceReceiver.class);
			alarmIntent.setAction("com.talvenor.contrack.action.START_REMINDER_SERVICE");
			// FLAG_CANCEL_CURRENT cancels any pending intent with the same action and request code
			// 0. Rescheduling therefore replaces the old alarm instead of adding a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP wakes the device when the alarm fires. Because the alarm is inexact, the
			// system may shift or batch the hourly runs.
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_HOUR, pendingIntent);

		} else if("com.talvenor.contrack.action.START_REMINDER_SERVICE".equals(action)) {

			Calendar cal = Calendar.getInstance();
			// A run that falls before the hour is dropped, not deferred; the next hourly alarm
			// tries again.
			if(cal.get(Calendar.HOUR_OF_DAY) >= 8) { //process reminders only after 8 a.m.
				Intent serviceIntent = new Intent(context, ReminderService.class);
				// From Android O on, the service must be started with startForegroundService,
				// which requires it to call startForeground soon after; ReminderService does this
				// in onCreate.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(serviceIntent);
				} else context.startService(serviceIntent);
			}

		} else if("com.talvenor.contrack.action.CHECK_IN".equals(action)) {

			int result = 0;
			String message = null;

			// A missing extra yields contact id 0.
			int contactId = intent.getIntExtra("contactId", 0);
			int type = intent.getIntExtra("method", 0);
			Date date = new Date();

			try {
				Reminder record = new Reminder();
				record.setContactId(contactId);
				record.setDate(date);
				record.setMethod(type);
				record.setOrigin(1);

				// DATA_MODIFIED reaches in-process listeners only after a successful save. A false
				// return and a thrown exception both report -1 with the same message.
				if (InteractionHelper.saveInteraction(record, false, false)) {
					Intent i = new Intent("com.talvenor.contrack.event.DATA_MODIFIED");
					LocalBroadcastManager.getInstance(context).sendBroadcast(i);
				} else {
					message = "Check-in failed";
					result = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "Check-in failed";
				result = -1;
			}

			sendResult(context, action, result, message);

		} else if("com.talvenor.contrack.action.VIEW_CONTACT".equals(action)) {

			// Starts at -1 so that every path that does not reach startActivity reports failure.
			int result = -1;
			String message = null;

			int contactId = intent.getIntExtra("contactId", 0);
			try {
				Subscription contact = Program.database.findContactById(contactId);
				Uri lookupUri = ContactHelper.getContactUri(context, contact.getInternalId(), contact.getLookupKey());
				if (lookupUri != null) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, lookupUri);
					// NEW_TASK is needed because a receiver's Context is not an Activity.
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(viewIntent);
					result = 0;
				} else message = "Contact not found";
			} catch (Exception e) {
				e.printStackTrace();
				message = "Error";
			}

			sendResult(context, action, result, message);

		} else if("com.talvenor.contrack.action.CALL_CONTACT".equals(action)) {

			int result = -1;
			String message = null;

			int contactId = intent.getIntExtra("contactId", 0);
			Subscription contact = Program.database.findContactById(contactId);
			String number = ContactHelper.getPhoneNumber(context, contact.getInternalId(), contact.getLookupKey());
			// A null number is reported as "Number not found" and no call is attempted.
			if (number != null) {
				try {
					ContactHelper.callNumber(context, number);
					result = 0;
				} catch (Exception e) {
					e.printStackTrace();
					message = "Call failure";
				}
			} else message = "Number not found";

			sendResult(context, action, result, message);

		}
	}

}
