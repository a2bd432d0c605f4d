/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers (the BaseMapFragments, the trip screens, MyApplication): no tiles are drawn;
 * the map keeps its markers, lines and camera so they can be read back, answers taps on markers, and does
 * the projection and distance arithmetic (Web Mercator, WGS84 sphere) for real.
 */
package com.amap.api.maps;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a TextureSupportMapFragment.
 */
public class AMap {

    /**
     * Icons of this size (px) are assumed for markers without a bitmap when hit-testing taps.
     */
    private static final int DEFAULT_ICON_SIZE = 48;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.924216, 116.3978653), 10, 0, 0);
    private View view;
    private float downX, downY;
    private boolean loaded;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMapTouchListener onMapTouchListener;
    private OnMarkerClickListener onMarkerClickListener;

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polygon addPolygon(PolygonOptions options) {
        // The options are ignored and the polygon is kept nowhere, so it is never drawn, read back
        // or cleared here, unlike the real map, which draws it.
        return new Polygon();
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    /**
     * Removes every marker and line.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /**
     * The markers in drawing order (last on top). For reading the map back.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * For reading the map back.
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera at once; there is no animation to wait for.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, width(), height());
    }

    /**
     * The projection of the current camera onto the map view.
     */
    public Projection getProjection() {
        return new Projection(cameraPosition, width(), height());
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.onMapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    private int width() {
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        return view == null ? 0 : view.getHeight();
    }

    /**
     * Called by the fragment with its map view.
     */
    void setView(View view) {
        this.view = view;
    }

    /**
     * Called by the fragment once its map view is laid out; the loaded listener hears of it once.
     */
    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (onMapLoadedListener != null) {
                onMapLoadedListener.onMapLoaded();
            }
        }
    }

    /**
     * A touch on the map view: the touch listener gets every event, and a tap (down and up without moving) on a
     * visible marker's icon reaches the marker click listener with the topmost such marker.
     */
    boolean onTouch(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && onMarkerClickListener != null
                && Math.hypot(event.getX() - downX, event.getY() - downY)
                < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
            Marker marker = markerAt(event.getX(), event.getY());
            if (marker != null) {
                onMarkerClickListener.onMarkerClick(marker);
            }
        }
        return true;
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            int w = marker.getIcon() == null ? DEFAULT_ICON_SIZE : marker.getIcon().getWidth();
            int h = marker.getIcon() == null ? DEFAULT_ICON_SIZE : marker.getIcon().getHeight();
            float left = point.x - marker.getAnchorU() * w;
            float top = point.y - marker.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                return marker;
            }
        }
        return null;
    }

    public interface OnMapLoadedListener {

        void onMapLoaded();
    }

    public interface OnMapTouchListener {

        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {

        /**
         * @return true when the tap is handled (the stand-in has no default handling either way)
         */
        boolean onMarkerClick(Marker marker);
    }
}
