package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Play services' PolylineOptions: the plain map keeps the points, draws nothing. */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private boolean geodesic;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        // Width and color are dropped here, while Play services keeps them for its getters.
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}
