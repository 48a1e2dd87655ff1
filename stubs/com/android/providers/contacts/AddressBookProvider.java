/*
 * Stands in for the device's contacts provider (the address book, authority "com.android.contacts").
 * It is not in the app's manifest: tests and the start class register it, as the device would
 * have it. Rows are added through the ContentResolver (insert on contacts and data), kept in
 * SQLite, and the app's ContactsContract queries are answered from there.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class AddressBookProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int LOOKUP = 3;
    private static final int LOOKUP_ID = 4;
    private static final int DATA = 5;
    private static final int DATA_ID = 6;
    private static final int PHONES = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", LOOKUP_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "addressbook.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " lookup TEXT, display_name TEXT,"
                        + " last_time_contacted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER NOT NULL REFERENCES contacts(_id), mimetype TEXT,"
                        + " data1 TEXT, data2 TEXT, data4 TEXT, is_primary INTEGER DEFAULT 0)");
                // Data rows as the app reads them: with their contact's lookup key and name.
                db.execSQL("CREATE VIEW data_view AS SELECT data._id AS _id,"
                        + " data.contact_id AS contact_id, data.contact_id AS raw_contact_id,"
                        + " mimetype, data1, data2, data4, is_primary,"
                        + " contacts.lookup AS lookup, contacts.display_name AS display_name"
                        + " FROM data JOIN contacts ON data.contact_id = contacts._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<String> path = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_ID:
                return db.query("contacts", projection, and("_id = " + ContentUris.parseId(uri), selection),
                        selectionArgs, null, null, sortOrder);
            case LOOKUP:
            case LOOKUP_ID: {
                // By lookup key first; when no contact has that key, by the id in the uri.
                Cursor c = db.query("contacts", projection, and("lookup = " + quote(path.get(2)), selection),
                        selectionArgs, null, null, sortOrder);
                if (c.getCount() > 0 || path.size() < 4) {
                    return c;
                }
                c.close();
                return db.query("contacts", projection, and("_id = " + ContentUris.parseId(uri), selection),
                        selectionArgs, null, null, sortOrder);
            }
            case DATA:
                return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA_ID:
                return db.query("data_view", projection, and("_id = " + ContentUris.parseId(uri), selection),
                        selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("data_view", projection,
                        and("mimetype = " + quote(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
                                selection),
                        selectionArgs, null, null, sortOrder);
            default:
                return null; // photos and anything else: nothing here
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        switch (MATCHER.match(uri)) {
            case CONTACTS: {
                // This stub inserts contacts straight into the table, and a row without a lookup
                // key gets "key" plus its id, such as key7. The device's provider takes no insert
                // on this uri and builds aggregate contacts from raw contacts itself.
                long id = db.insertOrThrow("contacts", null, v);
                if (v.getAsString("lookup") == null) {
                    ContentValues key = new ContentValues();
                    key.put("lookup", "key" + id);
                    db.update("contacts", key, "_id = " + id, null);
                }
                return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            }
            case DATA: {
                // One raw contact per contact here, so a raw_contact_id is the contact id.
                if (v.containsKey("raw_contact_id")) {
                    if (!v.containsKey("contact_id")) {
                        v.put("contact_id", v.getAsLong("raw_contact_id"));
                    }
                    v.remove("raw_contact_id");
                }
                long id = db.insertOrThrow("data", null, v);
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            }
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A lookup uri, like every uri except contacts and data, updates or deletes nothing here
        // and returns 0. The device's provider updates the looked-up contact, and rejects uris it
        // does not serve.
        String table = table(uri);
        return table == null ? 0
                : helper.getWritableDatabase().update(table, values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0
                : helper.getWritableDatabase().delete(table, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // In this stub every uri has a null MIME type. The device's provider reports the contact
        // and data item and directory types.
        return null;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACT_ID:
                return "contacts";
            case DATA:
            case DATA_ID:
                return "data";
            default:
                return null;
        }
    }

    private static String where(Uri uri, String selection) {
        int m = MATCHER.match(uri);
        return m == CONTACT_ID || m == DATA_ID ? and("_id = " + ContentUris.parseId(uri), selection) : selection;
    }

    private static String and(String condition, String selection) {
        return selection == null || selection.trim().isEmpty() ? condition
                : condition + " AND (" + selection + ")";
    }

    private static String quote(String s) {
        return "'" + s.replace("'", "''") + "'";
    }
}
