/*
 * Helpers for the UI tests. They write contacts and history through Program.database, build dates
 * relative to now, and drive the launcher's check-in and the date field as taps would. Each UI
 * helper ends by idling the main looper, so posted work has finished before the caller asserts.
 */
package com.talvenor.contrack.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.talvenor.contrack.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.model.Reminder;
import app.model.Subscription;

/** Test data made the way the app stores it, and the date picker as a user works it. */
class Records {

	static Subscription track(String name, long internalId, String lookupKey, Date lastDate) {
		Subscription c = new Subscription();
		c.setName(name);
		c.setInternalId(internalId);
		c.setLookupKey(lookupKey);
		c.setLastDate(lastDate);
		Program.database.insertContact(c);
		return c;
	}

	static void history(int contactId, Date date, int method, int origin, int points, String details) {
		Reminder r = new Reminder();
		r.setContactId(contactId);
		r.setDate(date);
		r.setMethod(method);
		r.setOrigin(origin);
		r.setPoints(points);
		r.setDetails(details);
		Program.database.saveHistory(r);
	}

	/**
	 * Counts back calendar days from now and keeps the time of day; Calendar carries the result
	 * into earlier months. For example, daysAgo(3) on the 2nd gives the last-but-one day of the
	 * previous month.
	 */
	static Date daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -days);
		return cal.getTime();
	}

	/**
	 * Formats in the default time zone and gives null for a null date, so an unset date can be
	 * compared with assertEquals.
	 */
	static String ymd(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the launcher, checks in all listed contacts from its menu; returns the intent it starts. */
	static Intent checkinAllFromMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menCheckin);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < choose.getListView().getCount(); i++)
			shadowOf(choose.getListView()).performItemClick(i);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Taps the date field and picks the day in the picker that opens. */
	static void pickDate(View dateField, Date date) {
		// Only an ACTION_UP is sent, at zero coordinates and times. The cast below throws
		// ClassCastException if that touch did not open a DatePickerDialog.
		dateField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH is 0-based, as updateDate expects, so the month passes through unchanged.
		picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
