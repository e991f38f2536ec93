package com.google.android.gms.location;

/** Stand-in for Play services' LocationRequest: how often to ask for a fix. */
public class LocationRequest {
    /**
     * This defaults to 0 ms in this stub, while Play services defaults to one hour.
     */
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}
