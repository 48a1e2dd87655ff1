// Stand-in for com.google.android.gms.nearby.connection.AdvertisingOptions (play-services-nearby,
// not served): the strategy an advertiser uses.
package com.google.android.gms.nearby.connection;

public final class AdvertisingOptions {
    private final Strategy strategy;

    public AdvertisingOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    public Strategy getStrategy() {
        return strategy;
    }
}
