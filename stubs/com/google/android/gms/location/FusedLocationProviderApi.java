package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location provider: it hands on to Android's LocationManager,
 * network provider.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        android.location.LocationListener androidListener = listener::onLocationChanged;
        listeners.put(listener, androidListener);
        // Only the network provider is asked, with the request's interval and no minimum distance,
        // while the fused provider mixes GPS, Wi-Fi and cell sources.
        manager(client).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval, 0,
                androidListener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) {
            manager(client).removeUpdates(androidListener);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
