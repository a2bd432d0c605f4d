/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied by AMap.animateCamera.
 */
public abstract class CameraUpdate {

    /**
     * The camera after the move, from the camera before it and the map view's size in pixels.
     */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
