/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps.model;

/**
 * A polygon on the map. Nothing reads a polygon back, so the stand-in keeps nothing of it.
 */
public class Polygon {

    /**
     * Removes the polygon from the map; nothing is drawn, so there is nothing to remove.
     */
    public void remove() {
    }
}
