package com.google.android.gms.maps;

/** Stand-in for Play services' map UiSettings: the plain map has no controls to show. */
public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
