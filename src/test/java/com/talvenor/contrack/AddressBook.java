/*
 * Fills the platform contacts provider for tests. register installs AddressBookProvider under the
 * contacts authority, and add inserts one contact plus its data rows through the application's
 * ContentResolver. App code that reads the Contacts and Data URIs then finds these rows. register
 * must run in each test before add, because the inserts need the provider in place.
 */
package com.talvenor.contrack;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.android.providers.contacts.AddressBookProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device side of the address book: registers the stand-in and adds people to it. */
public class AddressBook {

	public static void register() {
		// "com.android.contacts" is the ContactsContract authority, so Contacts.CONTENT_URI and
		// Data.CONTENT_URI both resolve to this provider.
		Robolectric.setupContentProvider(AddressBookProvider.class, "com.android.contacts");
	}

	/** Adds a person with a phone number and, when given, a birthday (yyyy-MM-dd) and a company; returns its id. */
	public static long add(String name, String lookupKey, String phone, String birthday, String company) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		values.put(Contacts.LOOKUP_KEY, lookupKey);
		// The id is the last segment of the Uri the insert returns, and it becomes CONTACT_ID on
		// every data row below.
		long id = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, values));
		// The phone row is always written. The birthday and company rows are written only when
		// non-null, and the birthday is tagged through DATA2 with TYPE_BIRTHDAY in string form.
		addData(resolver, id, Phone.CONTENT_ITEM_TYPE, phone, null);
		if (birthday != null)
			addData(resolver, id, Event.CONTENT_ITEM_TYPE, birthday, String.valueOf(Event.TYPE_BIRTHDAY));
		if (company != null)
			addData(resolver, id, Organization.CONTENT_ITEM_TYPE, company, null);
		return id;
	}

	/**
	 * Writes one Data row per kind: DATA1 holds the value and DATA2 the subtype, which is null for
	 * kinds that have none.
	 */
	private static void addData(ContentResolver resolver, long id, String mimeType, String data1, String data2) {
		ContentValues values = new ContentValues();
		values.put(Data.CONTACT_ID, id);
		values.put(Data.MIMETYPE, mimeType);
		values.put(Data.DATA1, data1);
		values.put(Data.DATA2, data2);
		resolver.insert(Data.CONTENT_URI, values);
	}
}
