/*
 * Stand-in for the AMap search SDK (com.amap.api:search), which asks AMap's servers. Written from the app's
 * callers; see RouteSearch and GeocodeSearch.
 */
package com.amap.api.services.core;

/**
 * A point for the search services, in degrees.
 */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
