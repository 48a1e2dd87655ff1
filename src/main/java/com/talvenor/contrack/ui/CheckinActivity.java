/*
 * Records an interaction with one or more contacts, or edits or removes a single contact's
 * existing record. onCreate reads the contact ids, method, origin and optional date from the
 * intent and fills the form. With one contact and a date, it loads the matching history record.
 * saveCheckin validates the date and collects a first-contact flag per contact, asking through
 * dialogs and re-entering itself after each answer. It then saves one interaction per contact,
 * shows points or a level badge, broadcasts a data-modified event and finishes with RESULT_OK.
 */
package com.talvenor.contrack.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.DialogHelper;
import app.dialog.UiHelper;
import app.util.DateUtils;
import app.common.data.Points;
import app.model.Reminder;
import app.model.Subscription;

import com.talvenor.contrack.R;
import com.talvenor.contrack.data.InteractionHelper;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckinActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Package-visible so DeleteClickListener can read it; holds the day being recorded and is kept
	 * across recreation under the lastDate key.
	 */
	Date date = new Date();
	private EditText dateField;
	private ImageButton todayButton;
	private Spinner howSpinner;
	private Spinner originSpinner;
	private AutoCompleteTextView detailsField;
	private CheckBox karmaCheckBox;
	private Button saveButton;
	/**
	 * Set only when a single contact's record was found for the given date; when non-null,
	 * saveCheckin replaces that record instead of inserting, and skips the points feedback.
	 */
	private Reminder existingRecord;
	private List<Integer> contactIds;
	/**
	 * Parallel to contactIds: entry i says whether the interaction is the first one for contact i.
	 * It can be shorter than contactIds until saveCheckin has filled it.
	 */
	private List<Boolean> firstContactFlags;

	@Override
	public void onClick(View v) {
		// Only saveButton registers this activity as its click listener, so any click here means
		// save.
		saveCheckin();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin);

		dateField = (EditText) findViewById(R.id.edDate);
		dateField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Events other than the release are consumed; on release the picker opens and
				// returning false lets the field handle that event too.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				showDatePicker();
				return false;
			}
		});
		todayButton = (ImageButton) findViewById(R.id.btnToday);
		todayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				date = new Date();
				updateDateText();
			}
		});
		howSpinner = (Spinner) findViewById(R.id.spHow);
		howSpinner.setOnItemSelectedListener(this);
		originSpinner = (Spinner) findViewById(R.id.spOrigin);
		karmaCheckBox = (CheckBox) findViewById(R.id.chkKarma);
		detailsField = (AutoCompleteTextView) findViewById(R.id.edDetails);
		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);

		contactIds = getIntent().getIntegerArrayListExtra("contactIds");
		// The preference holds the method as a string, so it is parsed; a method extra in the
		// intent overrides it.
		int defaultMethod = Integer.parseInt(Program.preferences.getString("defaultMethod", "1"));
		int method = getIntent().getIntExtra("method", defaultMethod);
		// Method values map straight to spinner positions, while origins are 1-based, so origin 1
		// selects position 0.
		howSpinner.setSelection(method);
		int origin = getIntent().getIntExtra("origin", 1);
		originSpinner.setSelection(origin - 1);
		String isoDate = getIntent().getStringExtra("date");
		// The size is only a capacity; the list starts empty.
		firstContactFlags = new ArrayList<Boolean>(contactIds.size());
		if (contactIds.size() == 1) {
			int contactId = contactIds.get(0);
			Subscription sub = Program.database.findContactById(contactId);
			setTitle(sub.getName());
			if (isoDate != null) {
				// Adapt the form to manage existing records
				try {
					// The date extra is parsed with the device's short date format; if parsing
					// fails, date stays at now and the record lookup below uses that.
					date = DateFormat.getDateFormat(this).parse(isoDate);
				} catch (ParseException exc) {
					// Keep the current date
				}
				ImageButton btnRemove = (ImageButton) findViewById(R.id.btnRemove);
				btnRemove.setOnClickListener(new RemoveClickListener(this, contactId));
				btnRemove.setVisibility(View.VISIBLE);
				saveButton.setText(R.string.update);
				saveButton.setBackgroundResource(R.drawable.bg_purple_button);
				existingRecord = Program.database.findHistory(contactIds.get(0), date);
				if (existingRecord != null) {
					// The record counts as the first contact when its date equals the contact's
					// first-meet date.
					boolean firstContact = (sub.getFirstMeet() != null)
						&& (sub.getFirstMeet().equals(existingRecord.getDate()));
					firstContactFlags.add(firstContact);
					howSpinner.setSelection(existingRecord.getMethod());
					originSpinner.setSelection(existingRecord.getOrigin() - 1);
					// Any positive karma checks the box; saving writes back 1 or 0.
					karmaCheckBox.setChecked(existingRecord.getKarma() > 0);
					detailsField.setText(existingRecord.getDetails());
				}
			}
		} else {
			int contactId = contactIds.get(0);
			Subscription sub = Program.database.findContactById(contactId);
			String name = sub.getName();
			// Only the first word of the first contact's name is used, so "Ana Lima" becomes
			// "Ana".
			if (name.contains(" "))
				name = name.substring(0, name.indexOf(" "));
			String title = getString(R.string.s_and_d_other);
			// With three contacts the format gets an "s" appended and is filled with "Ana" and 2.
			if (contactIds.size() > 2) {
				title += "s";
			}
			title = String.format(title, name, contactIds.size() - 1);
			setTitle(title);
		}

		// Applied after the intent date so a recreated activity keeps the date the user had
		// picked; setTime changes the existing Date object in place.
		if (savedInstanceState != null) {
			date.setTime(savedInstanceState.getLong("lastDate"));
		}
		updateDateText();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		ArrayAdapter<String> adapter = null;
		// Position 4 gets social suggestions; any other position sets a null adapter, which
		// removes the suggestions.
		if (pos == 4) {
			// offer social options
			String[] socialOptions = getResources().getStringArray(R.array.socialOptions);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, socialOptions);
		}
		detailsField.setAdapter(adapter);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("lastDate", date.getTime());
	}

	private void openBadgeActivity(int level) {
		Intent intent = new Intent(this, BadgeActivity.class);
		intent.putExtra("level", level);
		startActivity(intent);
	}

	private void saveCheckin() {
		// Validate date
		final int compare = DateUtils.compareDays(date, new Date());
		// A negative compareDays result stops the save with the date_future message.
		if (compare < 0) {
			Toast.makeText(this, R.string.date_future, Toast.LENGTH_LONG).show();
			return;
		}
		if (existingRecord == null) {
			if (firstContactFlags.size() < contactIds.size()) {
				// Resumes at the first contact without a flag. A contact with neither a first-meet
				// nor a last date opens a yes/no dialog and the method returns; each answer
				// appends a flag and calls saveCheckin again, which continues at the next index.
				// With contacts A, B, C where only B is new, A gets false, the dialog asks about
				// B, and after Yes the loop restarts at C.
				for (int i = firstContactFlags.size(); i < contactIds.size(); i++) {
					int contactId = contactIds.get(i);
					Subscription sub = Program.database.findContactById(contactId);
					boolean firstContact = (sub.getFirstMeet() == null) && (sub.getLastDate() == null);
					if (firstContact) {
						DialogHelper.showYesNoDialog(this, getString(R.string.new_contact_question),
							String.format(getString(R.string.is_this_the_first_interaction), sub.getName()), getString(R.string.yes),
							getString(R.string.no), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									firstContactFlags.add(true);
									saveCheckin();
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									firstContactFlags.add(false);
									saveCheckin();
								}
							});
						return;
					}
					firstContactFlags.add(false);
				}
			}
		}
		// Get details
		int method = howSpinner.getSelectedItemPosition();
		String details = detailsField.getText().toString();
		int origin = originSpinner.getSelectedItemPosition() + 1;
		int karma = karmaCheckBox.isChecked() ? 1 : 0;
		// Prepare data
		Reminder current;
		if (existingRecord != null) {
			// The old row is deleted first and the same object is reused, so saveInteraction
			// writes the edited values as a replacement, even when the date changed.
			Program.database.deleteHistory(existingRecord.getContactId(), existingRecord.getDate());
			current = existingRecord;
		} else {
			current = new Reminder();
		}
		current.setDate(date);
		current.setMethod(method);
		current.setDetails(details);
		current.setOrigin(origin);
		current.setKarma(karma);
		// Update database records
		int points = 0;
		for (int i = 0; i < contactIds.size(); i++) {
			// One Reminder is reused for every contact with only its contact id changed; points
			// are summed from each save that returns true.
			current.setContactId(contactIds.get(i));
			final boolean firstContact = firstContactFlags.get(i);
			if (InteractionHelper.saveInteraction(current, firstContact, true))
				points += current.getPoints();
		}
		// Show earned points
		if ((existingRecord == null) && (points > 0)) {
			int level = Points.computeLevel(Program.database.totalPoints());
			int prevLevel = Program.preferences.getInt("lastLevel", 0);
			// A level above the stored lastLevel is saved before the badge opens, so each new
			// level shows its badge once.
			if (level > prevLevel) {
				SharedPreferences.Editor prefs = Program.preferences.edit();
				prefs.putInt("lastLevel", level);
				prefs.apply();
				openBadgeActivity(level);
			} else {
				String msg = String.format(getString(R.string.points_earned), points);
				// More than 3 points, for example 4, adds a congratulations heading to the toast.
				if (points > 3) {
					UiHelper.showToast(this, "<h2>" + getString(R.string.congratulations) + "</h2>" + msg, 3000,
						Gravity.CENTER_VERTICAL, true);
				} else {
					UiHelper.showToast(this, msg, 3000, Gravity.CENTER_VERTICAL, true);
				}
			}
		} else {
			Toast.makeText(this, R.string.record_updated, Toast.LENGTH_SHORT).show();
		}
		// Commit changes
		Intent intent = new Intent("com.talvenor.contrack.event.DATA_MODIFIED");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		setResult(RESULT_OK);
		finish();
	}

	private void setDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// Hour and minute are reset to zero; the picker's month is 0-based like Calendar's, so it
		// passes through unchanged.
		cal.set(year, month, day, 0, 0);
		date = cal.getTime();
		updateDateText();
	}

	private void showDatePicker() {
		Calendar today = Calendar.getInstance();
		// Preselects the date currently held, which need not be today.
		today.setTime(date);
		CalendarDatePickerDialogFragment dialog = new CalendarDatePickerDialogFragment();
		dialog.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {

			@Override
			public void onDateSet(CalendarDatePickerDialogFragment picker, int year, int month, int day) {
				setDate(year, month, day);
			}
		});
		dialog.setThemeCustom(R.style.DatePicker);
		dialog.setPreselectedDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		dialog.show(getSupportFragmentManager(), null);
	}

	private void updateDateText() {
		java.text.DateFormat df = DateFormat.getLongDateFormat(this);
		// Shows the abbreviated weekday in parentheses before the long localized date.
		String value = DateFormat.format("(EEE)", date).toString() + " " + df.format(date);
		dateField.setText(value);
	}

}
