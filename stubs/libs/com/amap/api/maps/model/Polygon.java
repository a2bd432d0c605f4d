/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon on the map.
 */
public class Polygon {

    private final List<Polygon> polygons;
    private final PolygonOptions options;

    /**
     * Made by AMap.addPolygon, which passes its polygon list.
     */
    public Polygon(PolygonOptions options, List<Polygon> polygons) {
        this.options = options;
        this.polygons = polygons;
        polygons.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }

    /**
     * Removes the polygon from the map.
     */
    public void remove() {
        polygons.remove(this);
    }
}
