/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps.model;

import java.util.List;

/**
 * A marker on the map. It lives in its map's marker list, whose order is the drawing order (last on top).
 */
public class Marker {

    private static int lastId = 0;

    private final List<Marker> markers;
    private final String id;
    private final float anchorU, anchorV;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible;
    private float rotateAngle;

    /**
     * Made by AMap.addMarker, which passes its marker list.
     */
    public Marker(MarkerOptions options, List<Marker> markers) {
        this.markers = markers;
        this.id = "Marker" + (++lastId);
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.visible = options.isVisible();
        markers.add(this);
    }

    public String getId() {
        return id;
    }

    /**
     * Removes the marker from the map.
     */
    public void destroy() {
        markers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Rotation of the icon in degrees.
     */
    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    /**
     * Puts the marker above the others, so a tap where markers overlap hits it first.
     */
    public void setToTop() {
        if (markers.remove(this)) {
            markers.add(this);
        }
    }
}
