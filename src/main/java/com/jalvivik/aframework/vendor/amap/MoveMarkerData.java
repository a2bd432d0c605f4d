package com.jalvivik.aframework.vendor.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * One segment for MoveMarker: the marker to move and the points it moves between.
 */
public class MoveMarkerData {

    /**
     * The two ends of one segment; getMarker returns the marker that is moved between them.
     */
    private LatLng startPoint;
    private LatLng endPoint;
    private Marker marker;

    public LatLng getStartPoint() {
        return startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public Marker getMarker() {
        return marker;
    }
}
