// Stand-in for com.google.android.gms.nearby.connection.ConnectionsClient (play-services-nearby,
// not served). The air between phones is this process: every client advertising a name under a
// service id is reported to every other client discovering that service id.
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertising and discovery of one phone (see Nearby.getConnectionsClient). Endpoint found and
 * lost are reported directly on the calling thread: to a discoverer when it starts and to
 * discoverers already running when another phone starts or stops advertising. A phone does not
 * discover itself. Starting advertising (or discovery) again while it runs fails with status
 * 8001 (8002), as the real client does; stop it first.
 */
public class ConnectionsClient {
    private static final int STATUS_ALREADY_ADVERTISING = 8001;
    private static final int STATUS_ALREADY_DISCOVERING = 8002;

    private static final Object air = new Object();
    private static final List<ConnectionsClient> advertisers = new ArrayList<ConnectionsClient>();
    private static final List<ConnectionsClient> discoverers = new ArrayList<ConnectionsClient>();
    private static int lastEndpointId;

    // Advertising state
    private String endpointId;
    private String endpointName;
    private String advertisedServiceId;
    // Discovery state
    private String discoveredServiceId;
    private EndpointDiscoveryCallback discoveryCallback;

    public ConnectionsClient() {
    }

    /**
     * The connection callback and the options are ignored, so unlike the library, an advertiser
     * and a discoverer using different strategies still find each other here.
     */
    public Task<Void> startAdvertising(String name, String serviceId,
                                       ConnectionLifecycleCallback connectionLifecycleCallback,
                                       AdvertisingOptions options) {
        List<ConnectionsClient> listeners;
        synchronized (air) {
            if (advertisers.contains(this)) {
                return failed(STATUS_ALREADY_ADVERTISING);
            }
            // Endpoint ids come from one counter for the whole process, written as decimal text
            // ("1", "2", ...), where the library gives short random ids.
            endpointId = String.valueOf(++lastEndpointId);
            endpointName = name;
            advertisedServiceId = serviceId;
            advertisers.add(this);
            listeners = discoverersOf(serviceId);
        }
        for (ConnectionsClient discoverer : listeners) {
            discoverer.found(this);
        }
        return Tasks.forResult(null);
    }

    /**
     * The options are ignored here too, as in startAdvertising.
     */
    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback,
                                     DiscoveryOptions options) {
        List<ConnectionsClient> found = new ArrayList<ConnectionsClient>();
        synchronized (air) {
            if (discoverers.contains(this)) {
                return failed(STATUS_ALREADY_DISCOVERING);
            }
            discoveredServiceId = serviceId;
            discoveryCallback = callback;
            discoverers.add(this);
            for (ConnectionsClient advertiser : advertisers) {
                if (advertiser != this && serviceId.equals(advertiser.advertisedServiceId)) {
                    found.add(advertiser);
                }
            }
        }
        for (ConnectionsClient advertiser : found) {
            found(advertiser);
        }
        return Tasks.forResult(null);
    }

    public void stopAdvertising() {
        List<ConnectionsClient> listeners;
        synchronized (air) {
            if (!advertisers.remove(this)) {
                return;
            }
            listeners = discoverersOf(advertisedServiceId);
        }
        for (ConnectionsClient discoverer : listeners) {
            discoverer.lost(this);
        }
    }

    public void stopDiscovery() {
        synchronized (air) {
            discoverers.remove(this);
            discoveryCallback = null;
        }
    }

    /** Other clients now discovering serviceId; called holding the lock. */
    private List<ConnectionsClient> discoverersOf(String serviceId) {
        List<ConnectionsClient> result = new ArrayList<ConnectionsClient>();
        for (ConnectionsClient discoverer : discoverers) {
            if (discoverer != this && serviceId.equals(discoverer.discoveredServiceId)) {
                result.add(discoverer);
            }
        }
        return result;
    }

    private void found(ConnectionsClient advertiser) {
        EndpointDiscoveryCallback callback = discoveryCallback;
        if (callback != null) {
            callback.onEndpointFound(advertiser.endpointId,
                    new DiscoveredEndpointInfo(advertiser.advertisedServiceId,
                            advertiser.endpointName));
        }
    }

    private void lost(ConnectionsClient advertiser) {
        EndpointDiscoveryCallback callback = discoveryCallback;
        if (callback != null) {
            callback.onEndpointLost(advertiser.endpointId);
        }
    }

    private static Task<Void> failed(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }
}
