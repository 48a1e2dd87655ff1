/*
 * Schedules, edits or clears the follow-up date, notes and repeat settings of the contact named by
 * the "contactId" extra. onCreate loads the record and preselects its existing follow-up, or
 * tomorrow when there is none. selectedDate is the state shared by the date picker, the today
 * button and restored state; updateDateField shows it and saveFollowUp stores it. Saving writes
 * the fields and returns RESULT_OK, while cancelling clears them and returns RESULT_CANCELED, and
 * both finish the activity.
 */
package com.talvenor.contrack.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talvenor.contrack.R;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import app.util.AppUtils;
import app.util.DateUtils;
import app.model.Subscription;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class FollowUpActivity extends FragmentActivity implements OnClickListener {
	private int contactId;
	/**
	 * Always set in onCreate, to the stored follow-up or tomorrow, before any handler can read it.
	 */
	private Date selectedDate;

	// Controls
	private EditText dateField;
	private EditText notesField;
	private ImageButton todayButton;
	private ImageButton cancelButton;
	private Spinner frequencySpinner;
	private EditText intervalField;
	private Button saveButton;

	/**
	 * Month follows the zero-based Calendar convention the picker reports; hour and minute are
	 * reset to 0, while seconds and milliseconds keep the current time's values.
	 */
	private void setDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth, 0, 0);
		selectedDate = calendar.getTime();
		updateDateField();
	}

	/**
	 * Clears the date and zeroes frequency and interval but leaves the follow-up notes unchanged.
	 */
	private void cancelFollowUp() {
		Subscription contact = Program.database.findContactById(contactId);
		contact.setFollowUp(null);
		contact.setFollowFreq(0);
		contact.setFollowInt(0);
		Program.database.updateContact(contact);
		Toast.makeText(FollowUpActivity.this, R.string.follow_up_canceled, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * When DateUtils.compareDays of the selected date against now is zero or more, it shows the
	 * future-date message and saves nothing.
	 */
	private void saveFollowUp() {
		if (DateUtils.compareDays(selectedDate, new Date()) >= 0) {
			Toast.makeText(this, R.string.inform_future_date, Toast.LENGTH_LONG).show();
			return;
		}
		int frequency = 0;
		int interval = 0;
		// Spinner position 0 means no repetition, so frequency and interval stay 0; any other
		// position is stored as the frequency itself, with the interval parsed from the text
		// field.
		if (frequencySpinner.getSelectedItemPosition() > 0) {
			try {
				frequency = frequencySpinner.getSelectedItemPosition();
				interval = Integer.parseInt(intervalField.getText().toString());
			} catch (Exception e) {
				Toast.makeText(FollowUpActivity.this, R.string.please_inform_the_interval,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		Subscription contact = Program.database.findContactById(contactId);
		contact.setFollowUp(selectedDate);
		contact.setFollowNotes(notesField.getText().toString());
		contact.setFollowFreq(frequency);
		contact.setFollowInt(interval);
		Program.database.updateContact(contact);
		Toast.makeText(FollowUpActivity.this, R.string.follow_up_scheduled, Toast.LENGTH_SHORT)
				.show();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Opens the calendar picker preset to selectedDate; a chosen day goes through setDate, which
	 * also refreshes the field.
	 */
	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
		CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment();
		datePickerDialog.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
			@Override
			public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int month, int day) {
				setDate(year, month, day);
			}
		});
		datePickerDialog.setThemeCustom(R.style.DatePicker);
		datePickerDialog.setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(getSupportFragmentManager(), null);
	}

	/**
	 * Shows the abbreviated weekday in parentheses, a space, then the long locale date.
	 */
	private void updateDateField() {
		DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(this);
		String date =
				android.text.format.DateFormat.format("(EEE)", selectedDate)
						.toString()
						+ " "
						+ dateFormat.format(selectedDate);
		dateField.setText(date);
	}

	@Override
	public void onClick(View v) {
		// Only the save and cancel buttons use this listener, so any click other than save clears
		// the follow-up.
		if (v.getId() == R.id.btnSave) {
			saveFollowUp();
		} else {
			cancelFollowUp();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_up);

		dateField = (EditText) findViewById(R.id.edDate);
		// Only ACTION_UP opens the picker and returns false, passing that event on; other actions
		// are consumed, so the field's own touch handling never sees them.
		dateField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDatePicker();
					return false;
				}
				return true;
			}
		});
		notesField = (EditText) findViewById(R.id.edNotes);

		todayButton = (ImageButton) findViewById(R.id.btnToday);
		todayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDate = new Date();
				updateDateField();
			}
		});

		frequencySpinner = (Spinner) findViewById(R.id.spFrequency);
		intervalField = (EditText) findViewById(R.id.edInterval);
		frequencySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The interval field shows only for a repeating choice, and an empty one gets "1"
				// so saving can parse it.
				intervalField.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				if (position != 0 && AppUtils.isEmpty(intervalField.getText().toString()))
					intervalField.setText("1");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Without the pro unlock, frequency and interval stay disabled, so a new follow-up is
		// saved with no repetition.
		if (!Program.proUnlocked) {
			intervalField.setEnabled(false);
			frequencySpinner.setEnabled(false);
		}

		// Setup Save button
		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		cancelButton = (ImageButton) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		// Try to load the contact data
		contactId = getIntent().getIntExtra("contactId", 0);
		Subscription contact = Program.database.findContactById(contactId);
		this.setTitle(contact.getName());

		// An existing follow-up turns the button into save, shows cancel and restores its repeat
		// settings; a stored frequency of 0 selects position 0 with a hidden interval of "0".
		if (contact.getFollowUp() != null) {
			saveButton.setText(R.string.save);
			cancelButton.setVisibility(View.VISIBLE);
			selectedDate = contact.getFollowUp();
			if (contact.getFollowFreq() > 0) {
				frequencySpinner.setSelection(contact.getFollowFreq());
				intervalField.setText(contact.getFollowInt() + "");
			} else {
				frequencySpinner.setSelection(0);
				intervalField.setText("0");
				intervalField.setVisibility(View.GONE);
			}
			notesField.setText(contact.getFollowNotes());
		} else {
			saveButton.setText(R.string.schedule);
			cancelButton.setVisibility(View.GONE);
			Calendar calendar = Calendar.getInstance();
			// A new follow-up defaults to tomorrow.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			selectedDate = calendar.getTime();
		}

		// Restore model
		if (savedInstanceState != null) {
			// Overwrites the time of the already chosen Date object with the saved timestamp.
			selectedDate.setTime(savedInstanceState.getLong("lastDate"));
		}

		// Load date
		updateDateField();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores selectedDate as epoch milliseconds under the key onCreate reads back.
		outState.putLong("lastDate", selectedDate.getTime());
	}
}
