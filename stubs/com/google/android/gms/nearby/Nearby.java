// Stand-in for com.google.android.gms.nearby.Nearby (play-services-nearby, not served): the entry
// point that hands out the Nearby Connections client.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;

import java.util.HashMap;
import java.util.Map;

/**
 * One ConnectionsClient per phone. A phone is the application context of the given context (the
 * context itself when it has none), so an activity, a service and the application of one app
 * share a client, and stopping from one stops what another started. A context whose
 * getApplicationContext() returns itself (for example a ContextWrapper overriding it) is another
 * phone in the same process, and can advertise or discover against this one.
 */
public final class Nearby {
    private static final Map<Context, ConnectionsClient> clients =
            new HashMap<Context, ConnectionsClient>();

    private Nearby() {
    }

    public static ConnectionsClient getConnectionsClient(Context context) {
        Context phone = context.getApplicationContext();
        if (phone == null) {
            phone = context;
        }
        synchronized (clients) {
            // The library gives a new client, backed by Google Play services, on every call. This
            // stub caches one client per phone and never releases it.
            ConnectionsClient client = clients.get(phone);
            if (client == null) {
                client = new ConnectionsClient();
                clients.put(phone, client);
            }
            return client;
        }
    }
}
