/*
 * The launcher screen keeps a ListView of tracked contacts in step with the database. loadContacts
 * queries Program.database with the current search text, the selected groups and the sort
 * preference, then swaps the cursor into ContactAdapter. It runs on resume, on every search edit,
 * after the group, add and restore actions, and whenever the local DATA_MODIFIED broadcast
 * arrives. The menu opens group filtering, check-in of several contacts, history export, and
 * backup or restore. onCreate also starts reminder scheduling, the rating prompt, a licence check
 * when one is due, and the nearby service.
 */
package com.talvenor.contrack.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.AdHelper;
import app.db.BaseDbAdapter;
import app.db.DbBackup;
import app.dialog.DialogHelper;
import app.dialog.DialogHelper.ChoiceItem;
import app.dialog.RatingPrompt;
import app.model.Subscription;
import app.util.AppUtils;
import app.util.DateUtils;

import com.talvenor.android.license.LicenseHelper;
import com.talvenor.contrack.R;
import com.talvenor.contrack.data.ContactDatabase;
import com.talvenor.contrack.data.ContactExporter;
import com.talvenor.contrack.data.ContactHelper;
import com.talvenor.contrack.data.InteractionHelper;
import com.talvenor.contrack.receiver.ServiceReceiver;
import com.talvenor.contrack.service.NearbyService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The launcher: lists the tracked contacts in the chosen sort order, filtered by name and groups.
 */
public class MainActivity extends NavigationDrawerActivity {

	/**
	 * Request code for READ_CONTACTS; onRequestPermissionsResult matches it to resume addContacts.
	 */
	private static final int READ_CONTACTS_REQUEST = 31;
	// Row colours by ContactHelper.urgencyLevel: never, current, soon, late.
	private static final int[] URGENCY_COLORS = { Color.GRAY, 0xFF009900, 0xFFFF8800, 0xFFCC0000 };

	private ListView listView;
	/**
	 * Search text, or null when the box is empty.
	 */
	private String filter;
	// Group keys of the filter; 0 stands for contacts without a group.
	private ArrayList<Integer> groups = new ArrayList<Integer>();
	/**
	 * Registered in onCreate and unregistered in onDestroy, so any data change reloads the list
	 * for as long as the activity exists, even while it is paused.
	 */
	private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadContacts();
		}
	};

	/**
	 * Binds rows straight from the query cursor and does not requery by itself (autoRequery is
	 * false), so the list changes only when loadContacts swaps in a new cursor.
	 */
	private class ContactAdapter extends CursorAdapter {

		public ContactAdapter(Context context, Cursor cursor) {
			super(context, cursor, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Date lastDate = ContactDatabase.getDate(cursor, "lastDate");
			int lastHow = BaseDbAdapter.getInt(cursor, "lastHow");
			// The urgency index selects both the date wording and URGENCY_COLORS, so urgencyLevel
			// must stay within 0 to 3.
			int urgency = ContactHelper.urgencyLevel(lastDate, lastHow, BaseDbAdapter.getInt(cursor, "priority"));
			((TextView) view.findViewById(R.id.tvName)).setText(BaseDbAdapter.getString(cursor, "name"));
			TextView dateText = (TextView) view.findViewById(R.id.tvDate);
			dateText.setText(elapsedText(lastDate, urgency));
			dateText.setTextColor(URGENCY_COLORS[urgency]);
			((ImageView) view.findViewById(R.id.imgHow)).setImageResource(InteractionHelper.iconResForKind(lastHow));
		}
	}

	// The time since the last contact, worded as the widget words it.
	private String elapsedText(Date lastDate, int urgency) {
		// Level 0 shows the no-history text without formatting a date.
		if (urgency == 0)
			return getString(R.string.no_history);
		String text = DateUtils.formatDateDifference(this, lastDate, new Date(), false);
		// These checks match the short form's exact output: "" for today and "1d" for one calendar
		// day back. Any other gap is shown as returned, e.g. "5d" or "3m".
		if (text.equals(""))
			return getString(R.string.today);
		if (text.equals("1d"))
			return getString(R.string.yesterday);
		return text;
	}

	private void loadContacts() {
		// Read on every call, so a changed sort setting takes effect at the next reload, such as
		// onResume.
		int sortOrder = Integer.parseInt(Program.preferences.getString("sortOrder", "2"));
		Cursor cursor = Program.database.queryContacts(filter, groups, 0, false, false, sortOrder);
		CursorAdapter adapter = (CursorAdapter) listView.getAdapter();
		// The first call creates the adapter; later calls use changeCursor, which also closes the
		// previous cursor.
		if (adapter == null)
			listView.setAdapter(new ContactAdapter(this, cursor));
		else
			adapter.changeCursor(cursor);
	}

	private void chooseGroups() {
		final List<ChoiceItem> items = new ArrayList<ChoiceItem>();
		Cursor cursor = Program.database.queryCategories();
		while (cursor.moveToNext()) {
			int key = BaseDbAdapter.getInt(cursor, "_id");
			items.add(new ChoiceItem(key, BaseDbAdapter.getString(cursor, "name"), groups.contains(key)));
		}
		cursor.close();
		// The no-group entry with key 0 is listed after the real groups.
		items.add(new ChoiceItem(0, getString(R.string.no_group), groups.contains(0)));
		DialogHelper.showMultiChoiceDialogWithNeutral(this, getString(R.string.groups), items, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the filter with exactly the checked keys, relying on the dialog to have
				// written each item's checked flag; cancelling leaves groups unchanged.
				groups.clear();
				for (ChoiceItem item : items) {
					if (item.checked)
						groups.add(item.key);
				}
				loadContacts();
			}
		}, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The neutral button opens group editing; new groups appear the next time this
				// dialog is built.
				startActivity(new Intent(MainActivity.this, CategoryActivity.class));
			}
		});
	}

	/**
	 * Lists the address book and tracks each checked person who is not tracked yet.
	 */
	private void addContacts() {
		// Without the permission this returns at once; the grant arrives in
		// onRequestPermissionsResult, which calls addContacts again.
		if (!AdHelper.ensurePermission(this, READ_CONTACTS_REQUEST, Manifest.permission.READ_CONTACTS, null))
			return;
		final List<ChoiceItem> items = new ArrayList<ChoiceItem>();
		final List<Long> ids = new ArrayList<Long>();
		final List<String> lookupKeys = new ArrayList<String>();
		Cursor cursor = ContactHelper.searchContacts(this, null);
		while (cursor.moveToNext()) {
			// Each item's key is its position, which indexes the parallel ids and lookupKeys
			// lists.
			items.add(new ChoiceItem(items.size(), BaseDbAdapter.getString(cursor, "display_name"), false));
			ids.add(BaseDbAdapter.getLong(cursor, "_id"));
			lookupKeys.add(BaseDbAdapter.getString(cursor, "lookup"));
		}
		cursor.close();
		DialogHelper.showMultiChoiceDialog(this, getString(R.string.add_contacts), items, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ChoiceItem item : items) {
					String lookupKey = lookupKeys.get(item.key);
					// Skips unchecked people and anyone whose lookup key is already tracked, so
					// adding the same person twice creates no duplicate.
					if (!item.checked || Program.database.findContactIdByLookupKey(lookupKey) != -1)
						continue;
					long internalId = ids.get(item.key);
					Subscription contact = new Subscription();
					contact.setName(item.label);
					contact.setInternalId(internalId);
					contact.setLookupKey(lookupKey);
					// Birthday, company and last-contacted date are copied from the address book
					// once, at add time.
					contact.setNextBirthday(ContactHelper.nextOccurrence(ContactHelper.getBirthday(MainActivity.this, internalId, lookupKey)));
					contact.setCompany(ContactHelper.getOrganization(MainActivity.this, lookupKey));
					contact.setLastDate(ContactHelper.getLastContacted(MainActivity.this, internalId, lookupKey));
					Program.database.insertContact(contact);
				}
				// Reloads once after all inserts rather than once per contact.
				loadContacts();
			}
		}, null);
	}

	/**
	 * Lets the user pick several of the listed contacts, then checks them in together.
	 */
	private void checkinSeveral() {
		final List<ChoiceItem> items = new ArrayList<ChoiceItem>();
		// Uses the list's current cursor, so only contacts matching the active search and groups
		// are offered.
		Cursor cursor = ((CursorAdapter) listView.getAdapter()).getCursor();
		// Starts from -1 because the adapter may have left the cursor at any position; the cursor
		// stays open because the adapter owns it.
		for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
			items.add(new ChoiceItem(BaseDbAdapter.getInt(cursor, "_id"), BaseDbAdapter.getString(cursor, "name"), false));
		}
		DialogHelper.showMultiChoiceDialog(this, getString(R.string.check_in_several), items, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> contactIds = new ArrayList<Integer>();
				for (ChoiceItem item : items) {
					if (item.checked)
						contactIds.add(item.key);
				}
				// With nothing checked, no screen opens.
				if (contactIds.size() > 0) {
					Intent checkin = new Intent(MainActivity.this, CheckinActivity.class);
					// CheckinActivity receives the table ids under "contactIds".
					checkin.putIntegerArrayListExtra("contactIds", contactIds);
					startActivity(checkin);
				}
			}
		}, null);
	}

	private void exportHistory() {
		try {
			String folder = AppUtils.getExternalAppDir(this);
			// Sends missing external storage down the same failure path as a write error.
			if (folder == null) throw new IOException();
			String path = folder + "/history.csv";
			ContactExporter.exportHistory(this, path, getString(R.string.export_header));
			AppUtils.shareContent(this, path, "text/csv", getString(R.string.export_history), null);
		} catch (Exception e) {
			Toast.makeText(this, R.string.export_failed, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.main);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, EditContactActivity.class);
				// The row id is the cursor's _id column, narrowed to int for EditContactActivity.
				intent.putExtra("contactId", (int) id);
				startActivity(intent);
			}
		});
		((EditText) findViewById(R.id.edSearch)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text becomes null, so the query gets no name filter; the list reloads on
				// every keystroke.
				filter = s.length() == 0 ? null : s.toString();
				loadContacts();
			}
		});
		findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContacts();
			}
		});
		LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, new IntentFilter("com.talvenor.contrack.event.DATA_MODIFIED"));

		// An explicit broadcast to ServiceReceiver asks it to schedule the reminder service on
		// each launch.
		Intent schedule = new Intent(this, ServiceReceiver.class);
		schedule.setAction("com.talvenor.contrack.action.SCHEDULE_REMINDER_SERVICE");
		sendBroadcast(schedule);
		RatingPrompt.showRatingPrompt(this, Program.preferences, getPackageName());
		if (LicenseHelper.isLicenseCheckDue(this))
			AdHelper.checkLicense(this);
		Intent nearby = new Intent(this, NearbyService.class);
		// The service is started either way; when the nearby preference is off, the intent carries
		// the stop action instead.
		if (!Program.preferences.getBoolean("nearby", false))
			nearby.setAction("com.talvenor.contrack.action.STOP_NEARBY_SERVICE");
		startService(nearby);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also shows what another screen changed, such as an edited or removed contact.
		loadContacts();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The drawer screens return here on back; this one leaves the app.
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a grant of this request retries; a denial or another code does nothing here.
		if (requestCode == READ_CONTACTS_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			addContacts();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menGroups:
			chooseGroups();
			return true;
		case R.id.menCheckin:
			checkinSeveral();
			return true;
		case R.id.menExport:
			exportHistory();
			return true;
		case R.id.menBackup:
			// backup returns the saved path, or null on failure.
			String path = DbBackup.backup(this, Program.database, null);
			Toast.makeText(this, path != null ? getString(R.string.backup_saved, path) : getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
			return true;
		case R.id.menRestore:
			boolean restored = DbBackup.restore(this, Program.database, null);
			Toast.makeText(this, restored ? R.string.restore_done : R.string.restore_failed, Toast.LENGTH_LONG).show();
			// Reloads whatever the restore left in the database, even after a failure.
			loadContacts();
			return true;
		case R.id.menAbout:
			DialogHelper.showVersionDialog(this, R.layout.about, R.id.tvVersion, -1);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
