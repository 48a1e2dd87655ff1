// Stand-in for com.google.android.gms.nearby.connection.DiscoveryOptions (play-services-nearby,
// not served): the strategy a discoverer uses.
package com.google.android.gms.nearby.connection;

public final class DiscoveryOptions {
    private final Strategy strategy;

    public DiscoveryOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    public Strategy getStrategy() {
        return strategy;
    }
}
