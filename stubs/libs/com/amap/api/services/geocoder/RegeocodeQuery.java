/*
 * Stand-in for the AMap search SDK (com.amap.api:search), which asks AMap's servers. Written from the app's
 * callers; see RouteSearch and GeocodeSearch.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A reverse geocoding query: a point, a search radius in metres and the coordinate type.
 */
public class RegeocodeQuery {

    private final LatLonPoint point;

    /**
     * Radius and type are dropped, unlike AMap, which keeps them.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
