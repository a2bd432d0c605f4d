/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Converts between map points and pixels of the map view, by the Web Mercator projection: at zoom z the world is
 * 256 * 2^z pixels wide, and the camera target is at the middle of the view. Tilt and bearing are not applied.
 */
public class Projection {

    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale(camera.zoom);
        return new LatLng(latitude(y(camera.target.latitude) + (point.y - height / 2.0) / scale),
                longitude(x(camera.target.longitude) + (point.x - width / 2.0) / scale));
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = scale(camera.zoom);
        return new Point((int) Math.round((x(latLng.longitude) - x(camera.target.longitude)) * scale + width / 2.0),
                (int) Math.round((y(latLng.latitude) - y(camera.target.latitude)) * scale + height / 2.0));
    }

    /**
     * Pixels per world width at a zoom level.
     */
    static double scale(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /**
     * Longitude to world x, 0 (180°W) to 1 (180°E).
     */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Latitude to world y, 0 at the top (85°N) to 1 at the bottom.
     */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
