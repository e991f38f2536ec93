package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/** Stand-in for Play services' Wearable entry point. */
public class Wearable {
    public static final Api API = new Api();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
}
