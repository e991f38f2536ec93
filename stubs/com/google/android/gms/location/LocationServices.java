package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/** Stand-in for Play services' LocationServices entry point. */
public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
