/*
 * Checks how MainActivity drives NearbyService through the "nearby" preference and what one run of
 * the service does. When another client advertises a tracked contact's name, a run records a
 * check-in and shows a toast only once the license flag is set. A run without a user name asks for
 * one by toast. The service is created directly and given a start command and then a stop command,
 * with the main looper drained between them so its work runs.
 */
package com.talvenor.contrack.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import app.model.Reminder;
import app.model.Subscription;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.Strategy;
import com.talvenor.android.license.LicenseHelper;
import com.talvenor.contrack.R;
import com.talvenor.contrack.ui.MainActivity;
import com.talvenor.contrack.ui.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NearbyServiceTest {
	private static final String STOP = "com.talvenor.contrack.action.STOP_NEARBY_SERVICE";
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent startedByMainActivity() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The loop skips other services MainActivity starts until it reaches the NearbyService
		// intent. If none was started, getNextStartedService returns null and the loop throws.
		Intent intent;
		while (!NearbyService.class.getName().equals((intent = shadowOf(app).getNextStartedService()).getComponent().getClassName()));
		return intent;
	}

	/** Starts NearbyService as MainActivity does, lets it run, and stops it again. */
	private void runService() {
		NearbyService service = Robolectric.buildService(NearbyService.class).create().get();
		service.onStartCommand(new Intent(app, NearbyService.class), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		service.onStartCommand(new Intent(app, NearbyService.class).setAction(STOP), 0, 2);
	}

	@Test public void mainActivityStartsOrStopsNearbyService() {
		// With the preference unset, MainActivity sends the STOP action; once "nearby" is true, it
		// starts the service with no action.
		assertEquals(STOP, startedByMainActivity().getAction());
		Program.preferences.edit().putBoolean("nearby", true).commit();
		assertNull(startedByMainActivity().getAction());
	}

	@Test public void nearbyPhoneChecksInTrackedContactOnlyWithPro() {
		Subscription ann = new Subscription();
		ann.setName("Ann Lee");
		Program.database.insertContact(ann);
		Program.preferences.edit().putString("userName", "Me").commit();
		// A wrapper that is its own application context gives this client a context separate from
		// the application.
		ConnectionsClient phone = Nearby.getConnectionsClient(new ContextWrapper(app) {
			@Override public Context getApplicationContext() { return this; }
		});
		// Advertises under the contact's name, with the package name as service id, acting as a
		// second device nearby.
		phone.startAdvertising("Ann Lee", "com.talvenor.contrack", null, new AdvertisingOptions(Strategy.P2P_CLUSTER));
		try {
			runService();
			// Without the license the run leaves no history for today.
			assertNull(Program.database.findHistory(ann.getId(), new Date()));
			LicenseHelper.setLicenseFlag(app, true);
			runService();
			Reminder history = Program.database.findHistory(ann.getId(), new Date());
			assertEquals(0, history.getMethod());
			assertTrue(ShadowToast.showedToast(app.getString(R.string.check_in_done_with) + " Ann Lee"));
		} finally {
			phone.stopAdvertising();
		}
	}

	@Test public void withoutUserNameAsksForIt() {
		runService();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.inform_user_name)));
	}
}
