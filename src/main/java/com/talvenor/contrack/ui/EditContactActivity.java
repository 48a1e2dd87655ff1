/*
 * Shows one stored contact, chosen by the "contactId" extra, and lets the user edit its notes,
 * priority, enabled flag and categories, then writes them back through the shared
 * Program.database. onCreate wires the buttons to onClick, loads the record into the views and the
 * in-memory category list, and fills the history list from a managed cursor. Buttons launch
 * CheckinActivity, FollowUpActivity or the system contact picker with distinct request codes.
 * onActivityResult uses those codes to requery history, refresh the last-contact fields, store a
 * new contact link or retint the follow-up button. Edits reach the database only when saveContact
 * runs from Back or the Up button, and it then finishes the activity.
 */
package com.talvenor.contrack.ui;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

import com.talvenor.contrack.R;
import com.talvenor.contrack.data.ContactDatabase;
import com.talvenor.contrack.data.ContactHelper;
import com.talvenor.contrack.data.InteractionHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.db.BaseDbAdapter;
import app.dialog.DialogHelper;
import app.dialog.UiHelper;
import app.util.AppUtils;
import app.util.DateUtils;
import app.model.Reminder;
import app.model.Subscription;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditContactActivity extends AppCompatActivity implements OnClickListener {
	// Model
	private int id;
	/**
	 * Category ids chosen for this contact: filled from the database in onCreate, replaced by
	 * saved state after recreation, changed by the categories dialog, and written back only by
	 * saveContact.
	 */
	private ArrayList<Integer> categories = new ArrayList<Integer>();

	// View
	private EditText notesField;
	private Switch enabledSwitch;
	private Spinner prioritySpinner;
	private ListView historyList;

	// Helpers
	private final DateFormat dateFormat = DateFormat.getDateInstance();

	// Request codes
	private static final int PICK_CONTACT =	1;
	/**
	 * Request codes tell results apart in onActivityResult: NEW_CHECKIN only requeries history,
	 * while EDIT_CHECKIN also recomputes the contact's last-contact fields from the newest history
	 * row.
	 */
	private static final int NEW_CHECKIN = 7;
	private static final int EDIT_CHECKIN = 8;
	private static final int FOLLOW_UP = 14;

	/**
	 * Prefers the contact-provider link (internal id plus lookup key); if that no longer resolves,
	 * it offers relink, remove or cancel and opens nothing. Without a link it falls back to the
	 * stored profile URI string, and with neither it does nothing.
	 */
	private void openContactOrRelink(final int contactId, long internalId, String contactLookup,
									 String contactUri) {
		Uri contact = null;
		if ((internalId > 0) && (contactLookup != null)) {
			contact = ContactHelper.getContactUri(this, internalId, contactLookup);
			if (contact == null) {
				DialogHelper.showThreeChoiceDialog(this,
						R.string.contact_not_found,
						R.string.contact_not_found_desc,
						R.string.relink,
						R.string.remove,
						R.string.cancel,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								relinkContact();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								removeContact(contactId);
							}
						}, null);
				// Returns so the null URI never reaches the view intent; the dialog's choices
				// carry on from here.
				return;
			}
		} else if (contactUri != null) {
			contact = Uri.parse(contactUri);
		}
		if (contact != null) {
			// ACTION_VIEW can fail to start, for example when no app handles the URI, so the
			// failure becomes a toast instead of a crash.
			try {
				Intent contactIntent = new Intent(Intent.ACTION_VIEW, contact);
				startActivity(contactIntent);
			} catch (Exception e) {
				Toast.makeText(this, R.string.could_not_display_contact, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Opens CheckinActivity for a single contact on a given day, using EDIT_CHECKIN so a positive
	 * result also refreshes the stored last-contact fields.
	 */
	private void checkinOnDate(int contactId, Date date) {
		// Check-in
		ArrayList<Integer> contacts = new ArrayList<Integer>();
		contacts.add(contactId);
		Intent checkin = new Intent(this, CheckinActivity.class);
		checkin.putIntegerArrayListExtra("contactIds", contacts);
		// The date travels as text in the device's short date format, not as a timestamp.
		String dateFormatted = android.text.format.DateFormat.getDateFormat(this).format(date);
		checkin.putExtra("date", dateFormatted);
		startActivityForResult(checkin, EDIT_CHECKIN);
	}

	/**
	 * Passing -1 for defaultMethod or origin leaves that extra out entirely; the floating button
	 * passes -1 for both, so only the contact ids are sent.
	 */
	private void checkinForContacts(ArrayList<Integer> contactList, int defaultMethod, int origin) {
		Intent checkin = new Intent(this, CheckinActivity.class);
		checkin.putIntegerArrayListExtra("contactIds", contactList);
		if (defaultMethod > -1) {
			checkin.putExtra("method", defaultMethod);
		}
		if (origin > -1) {
			checkin.putExtra("origin", origin);
		}
		startActivityForResult(checkin, NEW_CHECKIN);
	}

	/**
	 * Deletes at once, with no save of pending edits, and finishes without calling setResult.
	 */
	private void removeContact(final int id) {
		Program.database.deleteContact(id);
		Toast.makeText(EditContactActivity.this, R.string.contact_removed, Toast.LENGTH_SHORT)
				.show();
		finish();
	}

	/**
	 * Lists every category, pre-checking the ones already in categories; with no categories
	 * defined it shows a toast and no dialog.
	 */
	private void chooseCategories(int contactId) {
		final List<DialogHelper.ChoiceItem> items = new ArrayList<DialogHelper.ChoiceItem>();
		Cursor cursor = Program.database.queryCategories();
		while (cursor.moveToNext()) {
			DialogHelper.ChoiceItem item = new DialogHelper.ChoiceItem();
			item.key = BaseDbAdapter.getInt(cursor, "_id");
			item.label = BaseDbAdapter.getString(cursor, "name");
			if (categories.contains(item.key)) {
				item.checked = true;
			} else {
				item.checked = false;
			}
			items.add(item);
		}
		cursor.close();

		if (items.size() == 0) {
			Toast.makeText(this, R.string.no_groups_are_defined, Toast.LENGTH_LONG).show();
			return;
		}

		DialogHelper.showMultiChoiceDialog(this,
				getString(R.string.select_groups),
				items,
				new OnClickListener() {
					// Copies each item's checked flag back into categories: ids are added only
					// when missing and removed only when present, so the list never holds
					// duplicates.
					@Override
					public void onClick(View v) {
						// Store selected in the list
						for (int i = 0; i < items.size(); i++) {
							int catId = items.get(i).key;
							boolean checked = items.get(i).checked;
							if (checked && !categories.contains(catId)) {
								categories.add(catId);
							} else if (!checked && categories.contains(catId)) {
								// List.remove(int) removes by position, so the id is turned into
								// its index first; passing catId straight in would drop whatever
								// sits at position catId.
								categories.remove(categories.indexOf(catId));
							}
						}
					}
				}, null);
	}

	private void openFollowUp(int contactId) {
		Intent followUp = new Intent(this, FollowUpActivity.class);
		followUp.putExtra("contactId", contactId);
		startActivityForResult(followUp, FOLLOW_UP);
	}

	/**
	 * Binds the history list to a cursor from queryHistory(id) that the activity manages across
	 * its lifecycle; the empty view shows when there are no rows.
	 */
	private void setupHistory() {
		historyList = (ListView) findViewById(android.R.id.list);
		historyList.setEmptyView(findViewById(android.R.id.empty));

		Cursor cursor = Program.database.queryHistory(id);
		startManagingCursor(cursor);
		HistoryAdapter historyAdapter = new HistoryAdapter(this, cursor);
		historyList.setAdapter(historyAdapter);

		historyList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Moves the adapter's cursor to the tapped row, reads its _id and Date, and opens
				// a check-in for that day; rows with no date ignore the tap.
				Cursor cursor = ((CursorAdapter)parent.getAdapter()).getCursor();
				cursor.moveToPosition(position);
				int contactId = BaseDbAdapter.getInt(cursor, "_id");
				Date date = ContactDatabase.getDate(cursor, "Date");
				if (date != null) {
					checkinOnDate(contactId, date);
				}
			}
		});

		// Lets the list take part in nested scrolling with its parent layout.
		ViewCompat.setNestedScrollingEnabled(historyList, true);
	}

	/**
	 * Re-runs the existing history query in place so the list picks up changes after a check-in
	 * returns, without building a new adapter.
	 */
	private void requeryHistory() {
		CursorAdapter adapter = (CursorAdapter) historyList.getAdapter();
		Cursor cursor = adapter.getCursor();
		cursor.requery();
	}

	/**
	 * Opens the system contact picker; the chosen contact is stored in the PICK_CONTACT branch of
	 * onActivityResult.
	 */
	private void relinkContact() {
		Toast.makeText(this, R.string.reading_contacts, Toast.LENGTH_SHORT).show();
		Intent pickContact =
				new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
		startActivityForResult(pickContact, PICK_CONTACT);
	}

	/**
	 * Fills history rows with date, details and an interaction icon; each row caches its child
	 * views in a ViewHolder tag so bindView skips findViewById.
	 */
	private class HistoryAdapter extends CursorAdapter {
		/**
		 * The highlight color is resolved once per adapter and reused as the tint for every icon.
		 */
		private int highlightColor = getResources().getColor(R.color.orange);

		public HistoryAdapter(Context context, Cursor c) {
			super(context, c);
		}

		private class ViewHolder {
			TextView dateText;
			ImageView howIcon;
			TextView detailsText;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.history_list_item, null, false);

			ViewHolder vh = new ViewHolder();
			vh.dateText = (TextView) v.findViewById(R.id.tvDate);
			vh.howIcon = (ImageView) v.findViewById(R.id.imgHow);
			vh.detailsText = (TextView) v.findViewById(R.id.tvDetails);
			v.setTag(vh);

			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder vh = (ViewHolder) view.getTag();

			// Rows are recycled, so each field is set on both branches: a null date shows "-",
			// empty details show the no-details text, and the icon is hidden when iconResForKind
			// returns 0 or less.
			Date date = ContactDatabase.getDate(cursor, "Date");
			int how = BaseDbAdapter.getInt(cursor, "how");
			String details = BaseDbAdapter.getString(cursor, "details");

			// Set the date
			if (date != null) {
				String dateFormatted = dateFormat.format(date);
				vh.dateText.setText(dateFormatted);
			} else {
				vh.dateText.setText("-");
			}

			// Set details if any
			if (AppUtils.isEmpty(details)) {
				vh.detailsText.setText(getString(R.string.no_details));
			} else {
				vh.detailsText.setText(details);
			}

			// Set the How icon
			int imgId = InteractionHelper.iconResForKind(how);
			if (imgId > 0) {
				vh.howIcon.setImageResource(imgId);
				vh.howIcon.setColorFilter(highlightColor);
				vh.howIcon.setVisibility(View.VISIBLE);
			} else {
				vh.howIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Copies the stored record into the toolbar, notes, priority, switch and buttons; it runs
	 * again after relinking, so every view state is set both ways.
	 */
	private void loadContact() {
		Subscription contact = Program.database.findContactById(id);

		getSupportActionBar().setTitle(contact.getName());

		// Who
		ContactHelper.getOrganization(this, contact.getLookupKey());
		notesField.setText(contact.getNotes());
		// Priority is stored 1-based and the spinner is 0-based: priority 3 selects position 2.
		prioritySpinner.setSelection(contact.getPriority() - 1);
		// The switch shows "enabled", the inverse of the stored disabled flag.
		enabledSwitch.setChecked(!contact.isDisabled());

		// Hide the call button when there is no phone number
		String phoneNumber = ContactHelper.getPhoneNumber(this, contact.getInternalId(),
				contact.getLookupKey());
		// A later reload, such as after relinking, shows the button again.
		ImageButton button = (ImageButton) findViewById(R.id.btnCall);
		// The call button is visible only when a phone number resolves for the linked contact.
		button.setVisibility(phoneNumber == null ? View.GONE : View.VISIBLE);

		// Update tint
		int tint = Color.WHITE;
		// The follow-up button is white with no follow-up, red when compareDays of the follow-up
		// date against now is zero or more, and gray otherwise.
		if (contact.getFollowUp() != null) {
			boolean overdue = DateUtils.compareDays(contact.getFollowUp(), new Date()) >= 0;
			tint = overdue ? Color.RED : Color.GRAY;
		}
		ImageButton followUpButton = (ImageButton) findViewById(R.id.btnFollowUp);
		followUpButton.setColorFilter(tint);
	}

	/**
	 * Re-reads the record and picks a photo: a stored photo URL loads through Glide,
	 * center-cropped with a placeholder; otherwise a linked contact's provider photo; otherwise
	 * the no-photo drawable.
	 */
	private void loadPhoto() {
		// Photo
		ImageView img = (ImageView) findViewById(R.id.imgPhoto);
		Subscription contact = Program.database.findContactById(id);
		String photoUri = null;
		// The record may be missing, for example when the activity started with no contact id, so
		// every use of it is null-checked.
		if (contact != null) {
			photoUri = contact.getPhotoUrl();
		}
		if (photoUri != null) {
			Uri uri = Uri.parse(photoUri);
			RequestBuilder<?> request = Glide.with(EditContactActivity.this).load(uri);
			request.centerCrop();
			request.placeholder(R.drawable.ic_no_photo);
			request.into(img);
		} else {
			if (contact != null && ((contact.getInternalId() > 0) || (contact.getLookupKey() != null))) {
				Bitmap photo = ContactHelper.getContactPhoto(this, contact.getInternalId(),
						contact.getLookupKey());
				if (photo != null) {
					img.setImageBitmap(photo);
				} else {
					img.setImageResource(R.drawable.ic_no_photo);
				}
			} else {
				img.setImageResource(R.drawable.ic_no_photo);
			}
		}
	}

	/**
	 * For a linked contact, first refreshes the next birthday and company from the contact
	 * provider, then copies the edited fields, updates the row and rewrites category links before
	 * returning RESULT_OK and finishing.
	 */
	protected void saveContact() {
		Subscription contact = Program.database.findContactById(id);
		if ((contact.getInternalId() != 0) || (contact.getLookupKey() != null)) {
			contact.setNextBirthday(ContactHelper.nextOccurrence(
					ContactHelper.getBirthday(this, contact.getInternalId(), contact.getLookupKey())));
			contact.setCompany(ContactHelper.getOrganization(this, contact.getLookupKey()));
		}
		// The name comes from the toolbar title, which loadContact set from the stored name.
		contact.setName(getSupportActionBar().getTitle().toString());
		contact.setNotes(notesField.getText().toString());
		// Reverses the 1-based mapping: spinner position 0 saves priority 1.
		contact.setPriority(prioritySpinner.getSelectedItemPosition() + 1);
		contact.setDisabled(!enabledSwitch.isChecked());
		Program.database.updateContact(contact);
		// Categories
		Program.database.removeContactCategories(contact.getId());
		for (int catId : categories) {
			Program.database.addContactCategory(contact.getId(), catId);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch (requestCode) {
			case PICK_CONTACT:
				if (resultCode == RESULT_OK) {
					// Reads _id and the lookup key of the picked contact; if either column is
					// missing, getColumnIndexOrThrow throws and the exception is only printed, so
					// no link or toast follows.
					Cursor cursor = managedQuery(data.getData(), null, null, null, null);
					if (cursor.moveToFirst()) {
						try {
							long contactId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
							String contactLookup = cursor.getString(cursor
									.getColumnIndexOrThrow(Contacts.LOOKUP_KEY));
							Subscription contact = Program.database.findContactById(id);
							contact.setInternalId(contactId);
							contact.setLookupKey(contactLookup);
							Program.database.updateContact(contact);
							// Reloads views and photo so the call button, tint and picture reflect
							// the new link.
							loadContact();
							loadPhoto();
							Toast.makeText(EditContactActivity.this, R.string.contact_linked,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Check-ins edited from history can change which entry is latest, so the contact's
			// last date, method and details are recomputed from findLatestHistory.
			case EDIT_CHECKIN:
				if (resultCode == RESULT_OK) {
					// Result will be a checkin
					requeryHistory();

					// Update the contact
					Subscription contact = Program.database.findContactById(id);
					// If no history remains, the last-contact fields are cleared to a null date,
					// method -1 and null details.
					Reminder history = Program.database.findLatestHistory(id);
					Date last = null;
					int method = -1;
					String details = null;
					if (history != null) {
						last = history.getDate();
						method = history.getMethod();
						details = history.getDetails();
					}
					contact.setLastDate(last);
					contact.setLastHow(method);
					contact.setLastDetails(details);
					Program.database.updateContact(contact);
				}
				break;
			// Runs whatever the result code is, because FollowUpActivity returns RESULT_CANCELED
			// after clearing a follow-up, which still changes the button tint.
			case FOLLOW_UP:
				// Display followup date
				Subscription contact = Program.database.findContactById(id);
				if (contact.getFollowUp() != null) {
					boolean overdue = DateUtils.compareDays(contact.getFollowUp(), new Date()) >= 0;
					ImageButton followUpButton = (ImageButton) findViewById(R.id.btnFollowUp);
					followUpButton.setColorFilter(overdue ? Color.RED : Color.GRAY);
				} else {
					ImageButton followUpButton = (ImageButton) findViewById(R.id.btnFollowUp);
					followUpButton.setColorFilter(Color.WHITE);
				}
				break;
			case NEW_CHECKIN:
				// Result will be a checkin
				requeryHistory();
				break;
			default:
				break;
		}
	}

	/**
	 * Back saves instead of just closing; saveContact ends by finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		saveContact();
	}

	/**
	 * Dispatches every button wired in onCreate by view id; the view and call buttons re-read the
	 * record so they use the latest link.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fab:
				ArrayList<Integer> contacts = new ArrayList<Integer>(1);
				contacts.add(id);
				checkinForContacts(contacts, -1, -1);
				break;
			case R.id.btnCategories:
				chooseCategories(id);
				break;
			case R.id.btnView:
				Subscription contact = Program.database.findContactById(id);
				openContactOrRelink(id, contact.getInternalId(), contact.getLookupKey(),
						contact.getProfileUrl());
				break;
			case R.id.btnCall:
				Subscription contact2 = Program.database.findContactById(id);
				String phone = ContactHelper.getPhoneNumber(this, contact2.getInternalId(),
						contact2.getLookupKey());
				ContactHelper.callNumber(this, phone);
				break;
			case R.id.btnFollowUp:
				openFollowUp(id);
				break;
			case R.id.btnRemove:
				// Removal asks for confirmation first; only the yes button calls removeContact.
				DialogHelper.showYesNoDialog(this,
						getString(R.string.remove_contact),
						getString(R.string.remove_contact_confirmation),
						getString(R.string.yes), getString(R.string.no),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								removeContact(id);
							}
						}, null);
				break;
			case R.id.btnRelink:
				relinkContact();
				break;
		}
	}

	/**
	 * Wires the buttons and fields, then loads the contact named by the "contactId" extra; 0 means
	 * none, and a non-zero id with no record finishes at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_edit);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(this);
		ImageView photoImage = (ImageView) findViewById(R.id.imgPhoto);

		ImageButton categoriesButton = (ImageButton) findViewById(R.id.btnCategories);
		categoriesButton.setOnClickListener(this);

		ImageButton callButton = (ImageButton) findViewById(R.id.btnCall);
		callButton.setOnClickListener(this);

		ImageButton viewButton = (ImageButton) findViewById(R.id.btnView);
		viewButton.setOnClickListener(this);

		ImageButton followUpButton = (ImageButton) findViewById(R.id.btnFollowUp);
		followUpButton.setOnClickListener(this);

		ImageButton removeButton = (ImageButton) findViewById(R.id.btnRemove);
		removeButton.setOnClickListener(this);

		ImageButton relinkButton = (ImageButton) findViewById(R.id.btnRelink);
		relinkButton.setOnClickListener(this);

		// Setup fields
		prioritySpinner = (Spinner) findViewById(R.id.spPriority);
		notesField = (EditText) findViewById(R.id.edNotes);
		enabledSwitch = (Switch) findViewById(R.id.chkEnabled);

		// Retrieve intent
		id = getIntent().getIntExtra("contactId", 0);
		if (id != 0) {
			Subscription contact = Program.database.findContactById(id);
			// A widget or reminder may still hold the id of a removed contact.
			if (contact == null) {
				finish();
				return;
			}
			loadContact();
			// Load categories associated with this contact
			Cursor categoriesCursor = Program.database.queryContactCategories(contact.getId());
			while (categoriesCursor.moveToNext()) {
				// Load category data into model
				int catId = BaseDbAdapter.getInt(categoriesCursor, "cat_id");
				categories.add(catId);
			}
			categoriesCursor.close();
		}

		// Restore model
		if (savedInstanceState != null) {
			// Saved state wins over the database because category edits are not stored until
			// saveContact runs.
			categories = savedInstanceState.getIntegerArrayList("categories");
		}

		// Photo and history load even when no contact id was given; loadPhoto tolerates a missing
		// record.
		loadPhoto();
		setupHistory();
	}

	/**
	 * Up saves first, which also finishes this activity, then brings MainActivity forward with
	 * clear-top.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				saveContact();
				UiHelper.startActivityClearTop(this, MainActivity.class);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Keeps the unsaved category selection across recreation; onCreate reads it back under the
	 * same key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList("categories", categories);
	}
}
