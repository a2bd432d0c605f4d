/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps;

import android.os.Parcel;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Start options of a map, handed to its fragment as a marshalled Parcel. The fragment uses the camera; the stand-in
 * map has no gestures, so the gesture and zoom-button switches are not kept.
 */
public class AMapOptions {

    private CameraPosition camera;

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public AMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(camera.target.latitude);
        parcel.writeDouble(camera.target.longitude);
        parcel.writeFloat(camera.zoom);
        parcel.writeFloat(camera.tilt);
        parcel.writeFloat(camera.bearing);
    }

    /**
     * Reads what writeToParcel wrote.
     */
    static AMapOptions fromParcel(Parcel parcel) {
        AMapOptions options = new AMapOptions();
        options.camera = new CameraPosition(new LatLng(parcel.readDouble(), parcel.readDouble()),
                parcel.readFloat(), parcel.readFloat(), parcel.readFloat());
        return options;
    }
}
