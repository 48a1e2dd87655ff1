/*
 * Maps interaction type and owner codes to icons and labels, and records a logged interaction.
 * saveInteraction scores a Reminder, writes it to the history through Program.database, then
 * updates the owning contact's first-meet, follow-up and last-contact fields. The contact is
 * written back only when one of these changed. The day limit used in scoring comes from
 * ContactHelper.limitDaysFor.
 */
package com.talvenor.contrack.data;

import com.talvenor.contrack.R;
import com.talvenor.contrack.ui.Program;

import app.model.Reminder;
import app.model.Subscription;
import app.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class InteractionHelper {

	public static int iconResForKind(int type) {
		switch(type) {
		case 0:
			return R.drawable.ic_account_multiple_black_24dp;
		case 1:
			return R.drawable.ic_phone_black_24dp;
		case 2:
			return R.drawable.ic_email_black_24dp;
		case 3:
			return R.drawable.ic_message_text_black_24dp;
		case 4:
			return R.drawable.ic_earth_black_24dp;
		}
	    // Codes outside 0 to 4 return 0, meaning no drawable.
	    return 0;
	}
	
	public static String typeLabel(int type) {
		switch(type) {
		case 0:
			return "In person";
		case 1:
			return "Phone";
		case 2:
			return "E-mail";
		case 3:
			return "Chat";
		case 4:
			return "Social Network";
		}
	    return "Other";
	}
	
	public static String ownerLabel(int owner) {
		switch(owner) {
		case 1:
			return "Me";
		case 2:
			return "Other";
		}
	    return "Undefined";
	}

	public static boolean saveInteraction(Reminder reminder, boolean firstContact, boolean overwrite) {

		// Stop now if such an interaction has already been logged
		if (!overwrite && Program.database.findHistory(reminder.getContactId(), reminder.getDate()) != null) {
			return false;
		}

		// Get the owner contact
		Subscription c = Program.database.findContactById(reminder.getContactId());
		
		// Compute the interaction score
		int limit = ContactHelper.limitDaysFor(c);
		int points = Reminder.computeScore(c, reminder.getDate(), reminder.getMethod(), limit, reminder.getOrigin(), firstContact, reminder.getKarma());
		// The points are set before saving, so the history row stores the score.
		reminder.setPoints(points);

		// Save the interaction in the history
		boolean result = Program.database.saveHistory(reminder);

		// ... and update the contact
		boolean dirty = false;
		if (firstContact) {
			c.setFirstMeet(reminder.getDate());
			dirty = true;
		}
		Date nextDate = null;
		// The follow-up is recomputed only when compareDays between the interaction date and the
		// current follow-up is zero or less. Without a positive unit and count, nextDate stays
		// null and the follow-up is cleared.
		if (c.getFollowUp() != null && DateUtils.compareDays(reminder.getDate(), c.getFollowUp()) <= 0) {
			if (c.getFollowFreq() > 0 && c.getFollowInt() > 0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(reminder.getDate());
				// Repeat unit: 1 = day, 2 = week, 3 = month, 4 = year
				switch(c.getFollowFreq()) {
			    case 1:
			        calendar.add(Calendar.DAY_OF_MONTH, c.getFollowInt());
			        break;
			    case 2:
			        calendar.add(Calendar.WEEK_OF_YEAR, c.getFollowInt());
			        break;
			    case 3:
			        calendar.add(Calendar.MONTH, c.getFollowInt());
			        break;
			    case 4:
			        calendar.add(Calendar.YEAR, c.getFollowInt());
			        break;
				}
				nextDate = calendar.getTime();
			}
			c.setFollowUp(nextDate);
			dirty = true;
		}
		// The last-contact fields are replaced when none exist or when compareDays gives zero or
		// less. Method, date and details are always changed together.
		if (c.getLastDate() == null || DateUtils.compareDays(reminder.getDate(), c.getLastDate()) <= 0) {
			c.setLastDate(reminder.getDate());
			c.setLastHow(reminder.getMethod());
			c.setLastDetails(reminder.getDetails());
			dirty = true;
		}
		if (dirty) {
			Program.database.updateContact(c);
		}
		// Reports only whether the history was saved; the contact update's result is not checked.
		return result;
	}
}
