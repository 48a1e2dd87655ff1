/*
 * Detects nearby peers over Nearby Connections. Each device advertises its stored user name and
 * discovers others under the same service id, both sides using the P2P_CLUSTER strategy. When a
 * discovered endpoint's name matches a contact, endpointCallback saves an interaction for that
 * contact, sends DATA_MODIFIED to in-process listeners and shows a toast. No connection is ever
 * requested; only the advertised name is used. onStartCommand starts both sides, or stops both
 * when it receives the STOP_NEARBY_SERVICE action.
 */
package com.talvenor.contrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.Reminder;
import app.model.Subscription;
import app.util.AppUtils;

import com.talvenor.contrack.R;
import com.talvenor.contrack.data.InteractionHelper;
import com.talvenor.contrack.ui.Program;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Date;

// Starts discovery and advertising for Nearby Connections
public class NearbyService extends Service {

	//------------------------------------------------------------------ endpointCallback
	private final EndpointDiscoveryCallback endpointCallback =
		new EndpointDiscoveryCallback() {
			// Recording is gated by the "lflag" preference, which is read on every discovery, so
			// turning it off takes effect without restarting discovery.
			@Override
			public void onEndpointFound(String endpointId, DiscoveredEndpointInfo discoveredEndpointInfo) {
				if(!Program.preferences.getBoolean("lflag", false))
					return;

				String endpointName = discoveredEndpointInfo.getEndpointName();
				Log.d("Contrack", "Endpoint found: " + endpointId + " / " + endpointName);

				// The peer's advertised user name is matched against contacts. An unmatched name
				// leads to nothing beyond the log line above.
				Subscription contact = Program.database.findContact(endpointName, true);
				if (contact != null) {
					Reminder record = new Reminder();
					record.setDate(new Date());
					record.setContactId(contact.getId());
					record.setMethod(0);

					// The broadcast and the toast happen only after a successful save.
					boolean isSuccess = InteractionHelper.saveInteraction(record, false, false);
					if (isSuccess) {
						Intent i = new Intent("com.talvenor.contrack.event.DATA_MODIFIED");
						LocalBroadcastManager.getInstance(Program.appContext).sendBroadcast(i);

						Toast.makeText(NearbyService.this,
							getString(R.string.check_in_done_with) + ' ' + endpointName,
							Toast.LENGTH_LONG).show();
					}
				}
			}

			// Losing an endpoint leaves everything already recorded unchanged.
			@Override
			public void onEndpointLost(String s) {
			}
	};


	//------------------------------------------------------------------ startAdvertising
	/** Starts advertising an endpoint for Contrack. */
	private void startAdvertising() {
		// This preference is the advertised endpoint name, which peers match against their own
		// contacts. With no name set, advertising is skipped with a toast, but discovery is still
		// started from onStartCommand.
		final String userName = Program.preferences.getString("userName", null);
		if(AppUtils.isEmpty(userName)) {
			Toast.makeText(NearbyService.this, R.string.inform_user_name, Toast.LENGTH_LONG).show();
			return;
		}
		// The service id must equal the one passed to startDiscovery, or devices running this code
		// will not see each other.
		Task<Void> advertiseTask = Nearby.getConnectionsClient(Program.appContext)
			.startAdvertising(userName, "com.talvenor.contrack", null, new AdvertisingOptions(Strategy.P2P_CLUSTER));

		advertiseTask.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void v) { Log.d("Contrack", "Advertising started"); }
		});
		advertiseTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				Log.w("Contrack", "Advertising failed");
			}
		});
	}

	//------------------------------------------------------------------ startDiscovery
	// Starts discovering other endpoints.
	private void startDiscovery() {
		// Uses the same service id and strategy as advertising. Success shows a short toast;
		// failure is only logged.
		Task<Void> discoverTask =
			Nearby.getConnectionsClient(Program.appContext).startDiscovery(
				"com.talvenor.contrack",
				endpointCallback,
				new DiscoveryOptions(Strategy.P2P_CLUSTER));

		discoverTask.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void v) { Log.d("Contrack", "Discovery started");
				Toast.makeText(NearbyService.this, R.string.detection_started, Toast.LENGTH_SHORT).show();
			}
		});
		discoverTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				Log.w("Contrack", "Discovery failed");
			}
		});

	}


	//------------------------------------------------------------------ stopAdvertising
	private void stopAdvertising() { Nearby.getConnectionsClient(this).stopAdvertising(); }
	//------------------------------------------------------------------ stopDiscovery
	private void stopDiscovery() { Nearby.getConnectionsClient(this).stopDiscovery(); }



	//------------------------------------------------------------------ Service implementation
	@Override public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which is treated as a start request.
		String action = (intent != null) ? intent.getAction() : null;
		// Both sides are stopped before stopSelf, and NOT_STICKY keeps the system from recreating
		// the service afterwards.
		if("com.talvenor.contrack.action.STOP_NEARBY_SERVICE".equals(action)) {
			stopDiscovery();
			stopAdvertising();
			stopSelf();
			return START_NOT_STICKY;
		}

		startAdvertising();
		startDiscovery();
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// null-intent path then restarts advertising and discovery.
		return START_STICKY;
	}

}
