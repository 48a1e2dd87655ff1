// Stand-in for com.google.android.gms.nearby.connection.Strategy (play-services-nearby, not
// served): the connection topology; only the one the app uses.
package com.google.android.gms.nearby.connection;

public final class Strategy {
    /** Many-to-many connections. */
    public static final Strategy P2P_CLUSTER = new Strategy("P2P_CLUSTER");

    private final String name;

    private Strategy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
