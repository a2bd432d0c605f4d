/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * How a new polygon looks: its corners, stroke and fill. The corners are kept, so the polygon can be read back.
 */
public class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
