package com.google.android.gms.wearable;

/** Stand-in for Play services' MessageEvent: a message's path. */
public interface MessageEvent {
    String getPath();
}
