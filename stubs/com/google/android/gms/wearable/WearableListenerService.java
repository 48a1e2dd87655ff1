// Stand-in for com.google.android.gms.wearable.WearableListenerService (play-services-wearable, not
// served): the service the system binds to deliver watch messages. Here the watch side (a test)
// calls onMessageReceived on the created service itself.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    /** Called for each message from the watch; does nothing unless overridden. */
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, unlike the library, whose binder is how the system delivers watch events.
        return null;
    }
}
