/*
 * Home-screen widget that shows one contact at a time and steps to the next when its next button
 * is tapped. onUpdate draws every widget from the position saved in preferences. onReceive redraws
 * a single widget for the custom next broadcast, using the position carried in that broadcast's
 * extra. Both build RemoteViews through updateWidgetViews and push them to AppWidgetManager. That
 * method advances the position, fills photo, name, last-contact icon and age text, wires the taps,
 * and saves the new position.
 */
package com.talvenor.contrack.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import app.db.BaseDbAdapter;

import com.talvenor.contrack.R;
import com.talvenor.contrack.data.ContactDatabase;
import com.talvenor.contrack.data.ContactHelper;
import com.talvenor.contrack.data.InteractionHelper;
import com.talvenor.contrack.ui.EditContactActivity;
import com.talvenor.contrack.ui.Program;

import java.util.Date;

import app.util.DateUtils;

public class ContactWidget extends AppWidgetProvider
{
	private void updateWidgetViews(Context context, RemoteViews views, int appWidgetId, int itemPos)
	{
		// The sort order is stored as a string preference with a default of "2" and is parsed
		// before querying.
		int sortOrder = Integer.parseInt(Program.preferences.getString("sortOrder", "2"));
		Cursor data = Program.database.queryContacts(null, null, 0, true, false, sortOrder);
		
		// The incoming position is the row last shown, so it is advanced first. A missing value of
		// -1 becomes 0. Past the last row it wraps: with 3 contacts, 2 becomes 3 and then 0. With
		// no rows the position is reset to 0, moveToPosition fails, and the views stay unfilled.
		itemPos++;
		if (itemPos > data.getCount() - 1)
			itemPos = 0;
		
		if (data.moveToPosition(itemPos))
		{
			String lookupKey, photoUrl, profileUrl;
			Date lastDate;
			Bitmap photoBitmap;			
			
			int id = BaseDbAdapter.getInt(data, "_id");
			long internalId = BaseDbAdapter.getLong(data, "internalId");
			lookupKey = BaseDbAdapter.getString(data, "lookupKey");
			int lastHow = BaseDbAdapter.getInt(data, "lastHow");
			photoUrl = BaseDbAdapter.getString(data, "photoUrl");
			profileUrl = BaseDbAdapter.getString(data, "profileUrl");
			
			lastDate = ContactDatabase.getDate(data, "lastDate");
			int priority = BaseDbAdapter.getInt(data, "priority");
			int urgency = ContactHelper.urgencyLevel(lastDate, lastHow, priority);
			
			// A photo lookup needs a positive internal id or a lookup key; otherwise the
			// placeholder is used directly.
			if (internalId > 0 || lookupKey != null)
			{
				photoBitmap = ContactHelper.getContactPhoto(context, internalId, lookupKey);
				if (photoBitmap != null)
				{
					views.setImageViewBitmap(R.id.imgPhoto, photoBitmap);
				}
				else
				{
					views.setImageViewResource(R.id.imgPhoto, R.drawable.ic_no_photo);
				}
			}
			else
			{
				views.setImageViewResource(R.id.imgPhoto, R.drawable.ic_no_photo);
			}
			
			views.setTextViewText(R.id.tvName, BaseDbAdapter.getString(data, "name"));
			
			// The same orange tints both the last-contact icon and the date text.
			int color = context.getResources().getColor(R.color.orange);
			views.setImageViewResource(R.id.imgCheckIn, InteractionHelper.iconResForKind(lastHow));
			views.setInt(R.id.imgCheckIn, "setColorFilter", color);
			
			// An urgency level of 0 is shown as having no history
			String dateDifference;
			if (urgency == 0) 
				dateDifference = context.getString(R.string.no_history);
			else
			{
				dateDifference = DateUtils.formatDateDifference(context, lastDate, new Date(), false);
				
				// An empty difference is shown as today and exactly "1d" as yesterday; other
				// values are shown as formatted.
				if (dateDifference.equals("")) //$NON-NLS-1$
					dateDifference = context.getString(R.string.today);
				else if (dateDifference.equals("1d")) //$NON-NLS-1$
					dateDifference = context.getString(R.string.yesterday);
			}
			views.setTextViewText(R.id.tvDate, dateDifference);
			views.setInt(R.id.tvDate, "setTextColor", color);
			
			Intent intent = new Intent(context, EditContactActivity.class);
			intent.putExtra("contactId", id);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Using appWidgetId as the request code keeps each widget's PendingIntent separate, so
			// FLAG_UPDATE_CURRENT replaces only that widget's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.pnlWidget, pendingIntent);
			
			intent = new Intent(context, ContactWidget.class);
			intent.setAction("com.talvenor.contrack.action.NEXT_CONTACT_WIDGET");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Carries the position just shown, so the next tap advances from it.
			intent.putExtra(EXTRA_ITEM_POS, itemPos);
			pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.imgNext, pendingIntent);
		}
		// The cursor is closed whether or not a row was found.
		data.close();
		
		SharedPreferences.Editor editor = Program.preferences.edit();
		// One saved position serves all widgets and is read back in onUpdate.
		editor.putInt("widgetItemPos", itemPos);
		editor.apply();
	}
	
	private final static String EXTRA_ITEM_POS = "itemPos";
			
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the next broadcast, which carries one widget id, is redrawn here. Every broadcast
		// still reaches the base class, which dispatches the standard widget actions.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && "com.talvenor.contrack.action.NEXT_CONTACT_WIDGET".equals(intent.getAction()))
		{
			// Defaults to -1 so a missing extra lands on the first row after the increment.
			int itemPos = intent.getIntExtra(EXTRA_ITEM_POS, -1);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.contact_widget);
			updateWidgetViews(context, views, appWidgetId, itemPos);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			widgetManager.updateAppWidget(appWidgetId, views);
		}		
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		int n = appWidgetIds.length;
		// The position is read once, so every widget in this update shows the same contact.
		int itemPos = Program.preferences.getInt("widgetItemPos", -1);
		for (int i = 0; i < n; i++)
		{
			int appWidgetId  = appWidgetIds[i];
			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.contact_widget);
			updateWidgetViews(context, views, appWidgetId, itemPos);
			
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
