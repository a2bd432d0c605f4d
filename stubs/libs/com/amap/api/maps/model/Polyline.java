/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map.
 */
public class Polyline {

    private final List<Polyline> polylines;
    private final PolylineOptions options;

    /**
     * Made by AMap.addPolyline, which passes its line list.
     */
    public Polyline(PolylineOptions options, List<Polyline> polylines) {
        this.options = options;
        this.polylines = polylines;
        polylines.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }

    /**
     * Removes the line from the map.
     */
    public void remove() {
        polylines.remove(this);
    }
}
