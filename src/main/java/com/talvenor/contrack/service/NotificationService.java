/*
 * Watches posted notifications from a fixed set of messaging app packages, but only while the
 * "readNotifications" preference is on. It takes the notification title as the sender name,
 * matches it to a contact and saves an interaction dated now. Text mentioning a voice or video
 * call gives method 1; anything else gives method 3. Each match also sends DATA_MODIFIED to
 * in-process listeners.
 */
package com.talvenor.contrack.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.Reminder;
import app.model.Subscription;

import com.talvenor.contrack.data.InteractionHelper;
import com.talvenor.contrack.ui.Program;

import java.util.Date;

/**
 * Notification Listener to save notifications as interactions.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationService extends NotificationListenerService {

	//------------------------------------------------------------------ onNotificationPosted
	@Override public void onNotificationPosted(StatusBarNotification notification) {
		final String packageName = notification.getPackageName();
		boolean needNotificationProcessing = false;

		//allow processing of notifications from the supported messaging apps
		if(packageName != null && (packageName.equals("com.whatsapp") ||
			packageName.equals("com.google.android.talk") ||
			packageName.equals("com.facebook.orca") ||
			packageName.equals("com.telegram") ||
			packageName.equals("com.viber.voip") ||
			packageName.equals("com.tencent.mm") ||
			packageName.contains("com.microsoft.office.lync") ||
			packageName.contains("com.microsoft.teams")
		))
			needNotificationProcessing = true;
		if(!needNotificationProcessing) return;

		if(!Program.preferences.getBoolean("readNotifications", false))
			return; //do not process if not needed

		// Get the notification details
		final Notification note = notification.getNotification();
		// Notifications without a title are ignored. A missing text leaves an empty string, so the
		// call check below still runs.
		String title = note.extras.getString("android.title");
		if (title == null) return;
		String text = "";
		if (note.extras.getCharSequence("android.text") != null) {
			text = note.extras.getCharSequence("android.text").toString();
		}

		//strip any trailing portion after the last space if sent from Google Hangouts;
		//turn "Last, First" into "First Last" if sent from Lync
		if (packageName.equals("com.google.android.talk") && title.contains(" "))
			title = title.substring(0, title.lastIndexOf(" "));
		else if(packageName.contains("com.microsoft.office.lync") && title.contains(","))
			title = title.substring(title.indexOf(",") + 2) + " " +
				title.substring(0, title.indexOf(","));

		// Try to find a match
		Subscription contact = Program.database.findContact(title, true);
		// Matching uses the adjusted title. For the Hangouts package, "A B C" becomes "A B"
		// because the cut is at the last space. For Lync, "B, A" becomes "A B", where the +2 skips
		// the comma and the space after it.
		if (contact != null) {
			Reminder record = new Reminder();
			record.setContactId(contact.getId());
			record.setDate(new Date());
			// Only the notification text decides between the two method values.
			if(text.contains("voice call") || text.contains("video call"))
				record.setMethod(1);
			else record.setMethod(3);

			// The return value of saveInteraction is not checked, so DATA_MODIFIED is sent whether
			// or not the save succeeded.
			InteractionHelper.saveInteraction(record, false, false);
			Intent i = new Intent("com.talvenor.contrack.event.DATA_MODIFIED");
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		}
	}

	//------------------------------------------------------------------ onNotificationRemoved
	@Override public void onNotificationRemoved(StatusBarNotification notification) { }

}
