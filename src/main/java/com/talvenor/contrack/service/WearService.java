/*
 * Answers messages from a paired Wear device through the Wearable API. List and contact requests
 * are answered by reading contacts from Program.database and publishing them as data items.
 * Check-in, call and view requests are forwarded as broadcasts to ServiceReceiver. Each contact
 * row is reduced by readItem to an id, a name and a state, and fillMap copies that into a DataMap.
 * A check-in is answered with the refreshed contact after a fixed pause.
 */
package com.talvenor.contrack.service;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import app.db.BaseDbAdapter;
import com.talvenor.contrack.data.ContactDatabase;
import com.talvenor.contrack.data.ContactHelper;
import com.talvenor.contrack.receiver.ServiceReceiver;
import com.talvenor.contrack.ui.Program;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WearService extends WearableListenerService {

	/**
	 * Flat snapshot of one contact as sent to the watch; state holds the result of
	 * ContactHelper.urgencyLevel for the row's lastDate, lastHow and priority.
	 */
	private static class WearItem {
		int id;
		String name;
		int state;
	}

	private WearItem readItem(Cursor cursor) {
		WearItem item = new WearItem();
		item.id = cursor.getInt(cursor.getColumnIndex("_id"));
		item.name = cursor.getString(cursor.getColumnIndex("name"));
		int how = BaseDbAdapter.getInt(cursor, "lastHow");
		Date date = ContactDatabase.getDate(cursor, "lastDate");
		int priority = BaseDbAdapter.getInt(cursor, "priority");
		item.state = ContactHelper.urgencyLevel(date, how, priority);
		return item;
	}
	
	private void fillMap(DataMap map, WearItem item) {
		map.putInt("id", item.id);
		map.putString("name", item.name);
		map.putInt("state", item.state);
	}

	/**
	 * Returns every row of the contact query when contactId is zero or negative, otherwise only
	 * rows whose _id equals it, so an unknown id yields an empty list. Any exception is printed
	 * and the items gathered up to that point are returned.
	 */
	private List<WearItem> loadItems(int contactId) {
		List<WearItem> items = new ArrayList<WearItem>();
		try {
			Cursor cursor = Program.database.queryContacts(null, null, 0, true, false, 1);
			
			items.clear();
			while (cursor.moveToNext()) {
				WearItem item = readItem(cursor); 
				if (contactId <= 0 || item.id == contactId)
					items.add(item);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
	
	public void sendItemList() {
		List<WearItem> items = loadItems(0);
		PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/list");
		DataMap dataMap = dataMapRequest.getDataMap();
		// The current time makes the content of each request differ, so the data item changes even
		// when the contacts are identical and the watch sees an update.
		dataMap.putLong("time", new Date().getTime());
		ArrayList<DataMap> itemMaps = new ArrayList<DataMap>();
		for (WearItem item : items) {
			DataMap map = new DataMap();
			fillMap(map, item);
			itemMaps.add(map);
		}

		dataMap.putDataMapArrayList("items", itemMaps);
		PutDataRequest request = dataMapRequest.asPutDataRequest();
		Wearable.getDataClient(this).putDataItem(request);
	}

	public void sendContact(int contactId) {
		List<WearItem> items = loadItems(contactId);
		// Nothing is published for an id with no matching row; otherwise the first match is
		// written into the top level of the map rather than into a nested list.
		if (items.isEmpty())
			return;

		PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/contact");
		DataMap dataMap = dataMapRequest.getDataMap();
		dataMap.putLong("time", new Date().getTime());
		fillMap(dataMap, items.get(0));
		PutDataRequest request = dataMapRequest.asPutDataRequest();
		Wearable.getDataClient(this).putDataItem(request);		
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}	

	@Override
	public void onMessageReceived(MessageEvent event) {
		String path = event.getPath();
		int contactId;
		String action;
		byte[] data = event.getData();
		event.getSourceNodeId();
		Log.d("Contrack", "Received message from watch: " + path);

		if ("/list".equals(path)) {
			sendItemList();
		} else
		if ("/contact".equals(path)) {
			// The payload is the contact id as decimal text, e.g. the bytes of "42" give contact
			// 42.
			contactId = Integer.parseInt(new String(data));
			sendContact(contactId);
		} else
		if ("/checkin".equals(path) && data != null) {
			String sdata =  new String(data);
			// The payload has the form id|method, e.g. "42|3" splits at index 2 into contact 42
			// and method 3.
			int index = sdata.indexOf("|");
			contactId = Integer.parseInt(sdata.substring(0, index));
			int method = Integer.parseInt(sdata.substring(index + 1));			
			Intent intent = new Intent(this, ServiceReceiver.class);
			intent.setAction("com.talvenor.contrack.action.CHECK_IN");
			intent.putExtra("contactId", contactId);
			intent.putExtra("method", method);
			sendBroadcast(intent);

			// Send updated contact after check in
			try {
				// sendBroadcast returns before the receiver runs, so this pause on the listener
				// thread gives the check-in time to be stored before the contact is read back.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendContact(contactId);
		} else 
		if ("/call".equals(path) && data != null) {
			contactId = Integer.parseInt(new String(data));
			action = "com.talvenor.contrack.action.CALL_CONTACT";
			
			Intent intent = new Intent(this, ServiceReceiver.class);
			intent.setAction(action);
			intent.putExtra("contactId", contactId);
			sendBroadcast(intent);
		} else 
		if ("/view".equals(path) && data != null) {
			contactId = Integer.parseInt(new String(data));
			action = "com.talvenor.contrack.action.VIEW_CONTACT";
			
			Intent intent = new Intent(this, ServiceReceiver.class);
			intent.setAction(action);
			intent.putExtra("contactId", contactId);
			sendBroadcast(intent);
		}
	}

}
