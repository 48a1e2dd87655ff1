/*
 * A Robolectric test of ContactWidget. It stores two contacts and creates a widget through the
 * shadow AppWidgetManager, then checks the name and date the widget shows as the next button is
 * tapped and after an options-changed broadcast. The position shown is kept in Program.preferences
 * under widgetItemPos. A tap on the panel opens EditContactActivity for the contact on screen.
 */
package com.talvenor.contrack.ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.model.Subscription;
import com.talvenor.contrack.R;
import com.talvenor.contrack.ui.EditContactActivity;
import com.talvenor.contrack.ui.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ContactWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the id the database gave the contact on insert; the test later expects this id as
	 * the contactId extra.
	 */
	private static int add(String name, Date last) {
		Subscription c = new Subscription();
		c.setName(name);
		c.setLastDate(last);
		Program.database.insertContact(c);
		return c.getId();
	}

	/**
	 * Idles before reading, so work the click posts has run and the widget's view reflects it.
	 */
	private View click(ShadowAppWidgetManager widgets, int widgetId, int viewId) {
		widgets.getViewFor(widgetId).findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return widgets.getViewFor(widgetId);
	}

	private static void assertShows(View widget, String name, String date) {
		assertEquals(name, ((TextView) widget.findViewById(R.id.tvName)).getText().toString());
		assertEquals(date, ((TextView) widget.findViewById(R.id.tvDate)).getText().toString());
	}

	@Test public void nextButtonStepsThroughContactsAndTapOpensOne() {
		int bob = add("Bob Stone", null);
		Calendar threeDaysAgo = Calendar.getInstance();
		threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
		add("Ann Lee", threeDaysAgo.getTime());
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(ContactWidget.class, R.layout.contact_widget);
		String noHistory = app.getString(R.string.no_history);
		assertShows(widgets.getViewFor(widgetId), "Bob Stone", noHistory); // never contacted: first by last date
		// Ann was dated three days back, so her row reads 3d.
		assertShows(click(widgets, widgetId, R.id.imgNext), "Ann Lee", "3d");
		// resizing the widget redraws nothing and keeps the place
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, ContactWidget.class)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(widgets.getViewFor(widgetId), "Ann Lee", "3d");
		// Index 1 is Ann, the second in the widget's order, so the saved position survived the
		// options change.
		assertEquals(1, Program.preferences.getInt("widgetItemPos", -1));
		// With two contacts, the next button wraps from the last one back to the first.
		assertShows(click(widgets, widgetId, R.id.imgNext), "Bob Stone", noHistory);
		click(widgets, widgetId, R.id.pnlWidget);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(EditContactActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(bob, open.getIntExtra("contactId", 0));
	}
}
