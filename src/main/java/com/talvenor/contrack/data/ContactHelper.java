/*
 * Reads data from the system contacts provider: lookup and photo URIs, birthday, organisation,
 * primary phone number, last-contacted time and a name search cursor. Most readers first call
 * getContactUri, which resolves the stored id and lookup key to a current contact URI, then query
 * through the ContentResolver and close their cursors in finally blocks. limitDaysFor and
 * urgencyLevel turn a contact's priority into a day limit from Program.preferences, and
 * InteractionHelper uses that limit when scoring. callNumber and contactIntent turn stored data
 * into intents.
 */
package com.talvenor.contrack.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.talvenor.contrack.ui.Program;

import app.common.AdHelper;
import app.model.Subscription;
import app.db.BaseDbAdapter;
import app.util.AppUtils;
import app.util.DateUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ContactHelper {

	public static int limitDaysFor(Subscription c) {
		// Priority 1 uses limitDays1 (default 30), 3 uses limitDays3 (default 90), and any other
		// value uses limitDays2 (default 60). The preferences hold strings, so a non-numeric value
		// throws NumberFormatException.
		switch(c.getPriority()) {
		case 1:
			return Integer.parseInt(Program.preferences.getString("limitDays1", "30"));
		case 3:
			return Integer.parseInt(Program.preferences.getString("limitDays3", "90"));
		}
		return Integer.parseInt(Program.preferences.getString("limitDays2", "60"));
	}
	
	// Returns 0 = never, 1 = current, 2 = soon, 3 = late
	public static int urgencyLevel(Date lastContact, int lastHow, int priority) {
		// A method of -1 or no date means no contact was ever logged, giving level 0 before any
		// date arithmetic.
		if (lastHow == -1 || lastContact == null) {
			return 0;
		}
		int days = DateUtils.daysBetween(lastContact, new Date());
		int limit = Integer.parseInt(Program.preferences.getString("limitDays2", "60"));
		switch (priority) {
		case 1:
			limit = Integer.parseInt(Program.preferences.getString("limitDays1", "30"));
			break;
		case 3:
			limit = Integer.parseInt(Program.preferences.getString("limitDays3", "90"));
			break;
		}
		if (days > limit) {
			return 3;
		} else if (days > limit - (30 * limit / 100)) {
			return 2;
		} else {
			return 1;
		}	
	}

	public static Intent contactIntent(Context context, Subscription c) {
		Uri uri = null;
		// A linked contact is opened through its resolved contacts URI; otherwise a stored profile
		// URL is used. With neither, or with an unresolvable contact, the method returns null, so
		// callers must check before starting the intent.
		if (c.isLinked()) {
			uri = ContactHelper.getContactUri(context, c.getInternalId(), c.getLookupKey());
		} else if (c.getProfileUrl() != null){
			uri = Uri.parse(c.getProfileUrl());
		}
		Intent intent = null;
		if (uri != null) {
			try {
				intent = new Intent(Intent.ACTION_VIEW, uri);
			} catch (Exception ignored) {
			}
		}
		return intent;
	}
	
	public static Date getBirthday(Context context, long contactId, String lookupKey) {
		Uri queryUri = Data.CONTENT_URI;
		String[] projection = new String[] { Event.START_DATE };
		// Filters by lookup key and the birthday event type only; contactId plays no part in the
		// query.
		String selection = Data.MIMETYPE + "= ? AND " + Data.LOOKUP_KEY + " = ? AND "
				+ Event.TYPE + " = " + Event.TYPE_BIRTHDAY;
		String[] params = new String[] { Event.CONTENT_ITEM_TYPE, lookupKey };
		Cursor c = null;
		try {
			c = context.getContentResolver().query(queryUri, projection, selection, params, null);
			if (c != null && c.moveToFirst()) {
				Date birthday = null;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// Only the first matching row is read. A date that does not match yyyy-MM-dd
					// is logged and gives null instead of failing the whole call.
					birthday = dateFormat.parse(c.getString(0));
				} catch (Exception ex) {
					Log.e("Contrack", "Error parsing birthday date " + c.getString(0) + ": " + ex.getMessage());
				}
				return birthday;
			} else {
				return null;
			}
		} catch (Exception ex) {
			Log.e("Contrack", "Error obtaining birthday for " + lookupKey + ": " + ex.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public static Date nextOccurrence(Date baseDate) {
		if (baseDate != null) {
			Date now = new Date();
			Calendar c1 = Calendar.getInstance();
			int year = c1.get(Calendar.YEAR);
			c1.setTime(baseDate);
			// Keeps the month, day and time of baseDate and moves it to the current year. For
			// example, a base of 10 May becomes 10 May of this year. In a non-leap year a 29
			// February base rolls over to 1 March because the calendar is lenient.
			c1.set(Calendar.YEAR, year);
			// When DateUtils.compareDays reports a positive result against now, the date is moved
			// one more year ahead.
			if (DateUtils.compareDays(c1.getTime(), now) > 0) {
				c1.add(Calendar.YEAR, 1);
			}
			return c1.getTime();
		}
		return null;
	}	

	public static void callNumber(Context context, String number) {
		// The call starts only when AdHelper.ensurePermission reports the CALL_PHONE permission as
		// held; otherwise nothing happens here.
		if (AdHelper.ensurePermission(context, 0, android.Manifest.permission.CALL_PHONE, null)) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
	        callIntent.setData(Uri.parse("tel:" + number));
	        // Needed because the context may not be an Activity, and starting an activity from
	        // such a context requires a new task.
	        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(callIntent);
		}
	}	

	public static String getPhoneNumber(Context context, long contactId, String lookupKey) {
		// Returns null at once when there is neither an id nor a lookup key to resolve.
		if (contactId != 0 || lookupKey != null) {

		    String number = null;

		    String[] projection = new String[] {
		        ContactsContract.CommonDataKinds.Phone._ID,
		    };
		    
		    String[] numberProjection = new String[] {
		        ContactsContract.CommonDataKinds.Phone.NUMBER,
		    };
					    
		    Cursor cursor = null;
		    Cursor phones = null;

		    Uri contactUri = getContactUri(context, contactId, lookupKey);
		    try { 
		        cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
		        if (cursor.moveToFirst()) {
		            int numberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
		            String phoneContactId = cursor.getString(numberIdx);
		            // Sorting with is_primary descending puts the primary number first, so the
		            // first row is the one returned. Any exception is printed and leaves number
		            // null, and both cursors are closed in finally.
		            phones = context.getContentResolver().query(
		            		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
		            		numberProjection, 
		            		ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + phoneContactId, null, "is_primary DESC");
		            
		            if (phones.moveToFirst()) {
		                numberIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		                number = phones.getString(numberIdx);
		            }
		        }
		    } catch (Exception se) {
		        se.printStackTrace();
		    } finally {
		        if (cursor != null) {
		            cursor.close();
		        }
		        if (phones != null) {
		            phones.close();
		        }
		    }
		    return number;
		}
		
		return null;
	}

	public static String getOrganization(Context context, String lookupKey) {
		String result = null;
		String where = ContactsContract.Data.LOOKUP_KEY + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] projection = new String[] {Organization.COMPANY, Organization.TITLE };
		String[] orgWhereParams = new String[] { lookupKey, Organization.CONTENT_ITEM_TYPE };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					projection, where, orgWhereParams, null);
			if (cursor.moveToFirst()) {
				String company = cursor.getString(0);
				String title = cursor.getString(1);
				// Joins title and company as title + " @ " + company when both are present.
				// Otherwise it returns whichever one is present, or null. Only the first
				// organisation row is used.
				if (!AppUtils.isEmpty(company) && !AppUtils.isEmpty(title)) {
					result = title + " @ " + company;
				} else if (!AppUtils.isEmpty(title)) {
					result = title;
				} else if (!AppUtils.isEmpty(company)) {
					result = company;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public static Cursor searchContacts(Context context, String filter) {
	    StringBuilder where = new StringBuilder();

		if (!AppUtils.isEmpty(filter)) {
	    	String filter1 = null;
	    	String filter2;
	    	if (filter.contains(" ")) {
	    		// With spaces, the first word and the text after the last space are used and
	    		// middle words are ignored. For example, "Ann Marie Lee" gives DISPLAY_NAME LIKE
	    		// '%Ann%Lee%', and "Lee" alone gives '%Lee%'.
	    		filter1 = filter.substring(0, filter.indexOf(" "));
    			filter2 = filter.substring(filter.lastIndexOf(" ") + 1);	    		
	    	} else {
        		filter2 = filter;
	    	}

	    	// With two words, match the first word then the last word
	    	if (filter1 != null) {
		        where.append(" (");
		        where.append(ContactsContract.Contacts.DISPLAY_NAME);
		        where.append(" LIKE '%");
	    		where.append(BaseDbAdapter.escape(filter1));
		        where.append("%");
	    	} else {
		        where.append(" (");
		        where.append(ContactsContract.Contacts.DISPLAY_NAME);
		        where.append(" LIKE '%");
	    	}
        	where.append(BaseDbAdapter.escape(filter2));
	        where.append("%'");
        	where.append(")");
        	
	    }
	    
		String[] projection = new String[] { 
    		ContactsContract.Contacts._ID,
    		ContactsContract.Contacts.LOOKUP_KEY,
		    ContactsContract.Contacts.DISPLAY_NAME,
		    ContactsContract.Contacts.LAST_TIME_CONTACTED,
		    ContactsContract.Contacts.STARRED
	    };

	    // Now create the filter and query.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
        		projection, 
        		where.length() > 0 ? where.toString() : null, 
        		null, 
        		ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED");
        
        // The cursor is handed to the caller, which owns it and must close it.
        return cursor;
	}
	
	public static Date getLastContacted(Context context, long contactId, String lookupKey) {
		Date result = null;
		String lastContacted = ContactsContract.Contacts.LAST_TIME_CONTACTED;
		String[] projection = new String[] { lastContacted };
		Uri uri = getContactUri(context, contactId, lookupKey);
		Cursor cursor = null;
		try {
			// There is no catch here, so a query exception reaches the caller; the finally block
			// still closes the cursor.
			cursor = uri == null ? null : context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			long last = cursor.getLong(cursor.getColumnIndex(lastContacted));
			// A stored value of 0 is treated as never contacted and gives null.
			if (last != 0) {
				result = new Date(last);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public static Uri getPhotoUri(Context context, long contactId, String lookupKey) {
		Uri contactUri = getContactUri(context, contactId, lookupKey);
	    // Appends the photo sub-directory to the resolved contact URI, giving null when the
	    // contact cannot be resolved.
	    return contactUri != null ? Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY) : null;
	}
	
	public static Uri getContactUri(Context context, long contactId, String lookupKey) {
	    Uri uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
	    // lookupContact turns the lookup URI into the contact's current content URI, so a moved or
	    // merged contact is still found.
	    return uri != null ? ContactsContract.Contacts.lookupContact(context.getContentResolver(), uri) : null;
	}
	
	public static Bitmap getContactPhoto(Context context, long contactId, String lookupKey) {
	    Uri contactUri = getContactUri(context, contactId, lookupKey);
	    Bitmap photo = null;
	    try {
	        // Passing true asks for the high-resolution photo when one exists. A missing photo
	        // gives a null stream and a null result, and decoding errors are printed and also give
	        // null.
	        InputStream iStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, true);
	        if (iStream != null) {
	        	BufferedInputStream bs = new BufferedInputStream(iStream);
	            photo = BitmapFactory.decodeStream(bs);
	            bs.close();
	            iStream.close();
	        }
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	    return photo;
	}
}
