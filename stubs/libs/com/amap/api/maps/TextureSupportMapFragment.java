/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A support Fragment holding a map. Its view is a plain surface (no tiles are drawn) that passes touches to the map.
 * The start camera comes from the arguments: AMapOptions marshalled under "MapOptions".
 */
public class TextureSupportMapFragment extends Fragment {

    private AMap map;

    /**
     * The map, made on first use.
     */
    public AMap getMap() {
        if (map == null) {
            map = new AMap();
            byte[] marshalled = getArguments().getByteArray("MapOptions");
            if (marshalled != null) {
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(marshalled, 0, marshalled.length);
                parcel.setDataPosition(0);
                AMapOptions options = AMapOptions.fromParcel(parcel);
                parcel.recycle();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(options.getCamera()));
            }
        }
        return map;
    }

    /**
     * The map view. The map counts as loaded after its first layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AMap map = getMap();
        final View view = new View(getContext()) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return map.onTouch(event);
            }
        };
        view.setBackgroundColor(0xFFEAE6DE);
        map.setView(view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                map.onLoaded();
            }
        });
        return view;
    }
}
