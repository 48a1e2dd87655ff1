/*
 * Robolectric tests that open MainActivity's navigation drawer and check what each item leads to:
 * the settings screen, the Pro purchase through BillingActivity when billing is unavailable, and
 * the licence check made at launch. Every test builds a fresh activity with launch(). drawer()
 * fires a menu item and lets its posted work run. Activities that are started are read from
 * MainActivity's shadow, built by hand, and their results are handed back with receiveResult.
 */
package com.talvenor.contrack.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;

import com.google.android.material.navigation.NavigationView;
import com.talvenor.android.license.BillingActivity;
import com.talvenor.contrack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndSettingsTest {

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static NavigationView drawer(MainActivity a, int item) {
		NavigationView drawer = a.findViewById(R.id.navigationView);
		drawer.getMenu().performIdentifierAction(item, 0);
		// Without this idle, work that the item posts to the main looper has not run yet, so the
		// dialog or the started activity would not be there.
		shadowOf(Looper.getMainLooper()).idle();
		return drawer;
	}

	@Test
	public void settingsItemShowsEachKey() {
		MainActivity a = launch();
		drawer(a, R.id.menSettings);
		// Robolectric only records startActivity, so building from the recorded intent is what
		// runs PreferencesActivity with the extras MainActivity gave it.
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		for (String key : "userName nearby readNotifications readCallLog defaultMethod sortOrder limitDays1 limitDays2 limitDays3".split(" "))
			assertNotNull(key, settings.findPreference(key));
		// The five sort orders are stored as the values 1 to 5, in this order.
		assertEquals("[1, 2, 3, 4, 5]", Arrays.toString(((ListPreference) settings.findPreference("sortOrder")).getEntryValues()));
	}

	@Test
	public void buyEndsInBillingUnavailableAndStaysLocked() {
		MainActivity a = launch();
		NavigationView drawer = drawer(a, R.id.menBuy);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Buy Pro", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BillingActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.intent.getIntExtra("mode", -1));
		assertEquals(23, started.requestCode);

		BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, started.intent).setup().get();
		assertEquals("In-app billing unavailable", ShadowToast.getTextOfLatestToast());
		assertTrue(billing.isFinishing());
		assertEquals(5, shadowOf(billing).getResultCode());
		// Robolectric does not carry a finished activity's result back on its own, so code 5 is
		// delivered to MainActivity by hand.
		shadowOf(a).receiveResult(started.intent, 5, null);
		assertFalse(Program.preferences.getBoolean("lflag", false));
		assertFalse(Program.proUnlocked);
		assertTrue(drawer.getMenu().findItem(R.id.menBuy).isVisible());
	}

	@Test
	public void dueLicenceCheckAsksBillingAndACancelDefersIt() {
		// A stored latency two days old (2 × 86400000 ms) makes the licence check due, so the next
		// launch starts BillingActivity in mode 0.
		Program.preferences.edit().putLong("latency", System.currentTimeMillis() - 2 * 86400000L).commit();
		MainActivity a = launch();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BillingActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.intent.getIntExtra("mode", -1));
		assertEquals(23, started.requestCode);
		// A cancelled check starts the grace period: the next start asks nothing.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(launch()).getNextStartedActivityForResult());
	}
}
