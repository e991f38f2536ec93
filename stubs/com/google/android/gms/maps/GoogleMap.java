package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleMap: a plain map that draws nothing. It keeps its camera,
 * polylines and circles; with my-location on, Android's network fixes go to its listener.
 */
public class GoogleMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public final List<PolylineOptions> polylines = new ArrayList<>();
    public final List<CircleOptions> circles = new ArrayList<>();
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private final LocationListener myLocationListener = location -> {
        if (onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            // Only network fixes are used, with no minimum time or distance between updates.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myLocationListener);
        } else {
            manager.removeUpdates(myLocationListener);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once, while Play services animates, so there getCameraPosition
        // changes only as the camera moves.
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void addPolyline(PolylineOptions options) {
        // Nothing is returned here, while Play services returns the Polyline it drew.
        polylines.add(options);
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void clear() {
        polylines.clear();
        circles.clear();
    }
}
