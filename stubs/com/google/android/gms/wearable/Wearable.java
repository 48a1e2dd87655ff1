// Stand-in for com.google.android.gms.wearable.Wearable (play-services-wearable, not served): the
// entry point to the Wear OS data layer.
package com.google.android.gms.wearable;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One DataClient per phone, the phone being the application context of the given context, so
 * the items a service puts are read back through any other context of the same app.
 */
public final class Wearable {
    private static final Map<Context, DataClient> dataClients = new HashMap<Context, DataClient>();

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        Context phone = context.getApplicationContext();
        if (phone == null) {
            phone = context;
        }
        synchronized (dataClients) {
            DataClient client = dataClients.get(phone);
            if (client == null) {
                client = new DataClient();
                dataClients.put(phone, client);
            }
            return client;
        }
    }
}
