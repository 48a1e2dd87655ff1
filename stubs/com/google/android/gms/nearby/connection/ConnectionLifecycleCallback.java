// Stand-in for com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
// (play-services-nearby, not served): the type of startAdvertising's connection callback. The app
// passes null and never connects, so it has no members here.
package com.google.android.gms.nearby.connection;

/**
 * Declares no abstract methods, unlike the library's class.
 */
public abstract class ConnectionLifecycleCallback {
}
