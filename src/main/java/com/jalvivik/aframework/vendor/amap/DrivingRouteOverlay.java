package com.jalvivik.aframework.vendor.amap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.jalvivik.aframework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a planned drive route on the map: one line from the start through every step of the path
 * to the end, with a start marker (green) and an end marker (red).
 */
public class DrivingRouteOverlay {
    /**
     * Parsed once, when the class loads.
     */
    private static final int ROUTE_COLOR = Color.parseColor("#3A7BE0");
    private static final float ROUTE_WIDTH = 18;

    private Context context;
    private AMap aMap;
    private DrivePath drivePath;
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;

    private Polyline polyline = null;
    private Marker startMarker = null;
    private Marker endMarker = null;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath,
                               LatLonPoint startPoint, LatLonPoint endPoint) {
        this.context = context;
        this.aMap = aMap;
        this.drivePath = drivePath;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * Draws the route. Call removeFromMap first to draw it again.
     */
    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        // Start and end are added around the steps, so the line reaches both markers even where
        // the first step begins or the last step ends away from them.
        addPoint(points, startPoint);
        for (DriveStep step : drivePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                addPoint(points, point);
            }
        }
        addPoint(points, endPoint);
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points)
                .color(ROUTE_COLOR).width(ROUTE_WIDTH));
        startMarker = addMarker(startPoint, R.drawable.route_start);
        endMarker = addMarker(endPoint, R.drawable.route_end);
    }

    /**
     * Removes what addToMap drew; does nothing when nothing is drawn.
     */
    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            // Nulled so a second removeFromMap does nothing.
            polyline = null;
        }
        if (startMarker != null) {
            // Destroying releases each marker along with its icon.
            startMarker.destroy();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.destroy();
            endMarker = null;
        }
    }

    /**
     * Adds the point unless it repeats the last one (a step starts where the one before ends).
     */
    private static void addPoint(List<LatLng> points, LatLonPoint point) {
        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
        // LatLng equality compares the coordinates. Only a point equal to the one just before is
        // dropped, so a route that crosses itself keeps all its points.
        if (points.isEmpty() || !points.get(points.size() - 1).equals(latLng)) {
            points.add(latLng);
        }
    }

    private Marker addMarker(LatLonPoint point, int iconRes) {
        return aMap.addMarker(new MarkerOptions()
                .position(new LatLng(point.getLatitude(), point.getLongitude()))
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(context.getResources(), iconRes))));
    }
}
