/*
 * Hosts an AMap map inside a FrameLayout so that an optional overlay view, such as a fixed center
 * pin, can sit on top of the map. When the pin is set, a drag reports its start at once. One
 * second after the finger lifts, it reports the LatLng under the pin's bottom center. The fragment
 * also keeps a user-location marker pair, a set of keyed markers the camera refits to on each add
 * or move, and a list of polygons. The start camera comes from a cached location and is passed in
 * through the fragment arguments.
 */
package com.jalvivik.aframework.vendor.amap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureSupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.jalvivik.aframework.vendor.amap.util.LocationCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMapFragmentV2 extends TextureSupportMapFragment {

    private static final CameraPosition QUANGUO = new CameraPosition.Builder()
            .target(CFConstants.QUANGUO)
            .zoom(4)
            .bearing(0)
            .tilt(0)
            .build();

    /**
     * Start camera at zoom 9, used by newInstance only when no cached location is found.
     */
    private static final CameraPosition CHENGDUDEYANG = new CameraPosition.Builder()
            .target(CFConstants.CHENGDUDEYANG)
            .zoom(9)
            .bearing(0)
            .tilt(0)
            .build();

    // Map中心Marker图标容器
    private FrameLayout frameLayout = null;
    // Map中心Marker容器View
    private View markerContainer = null;
    // Map中心MarkerView
    private View marker = null;

    /**
     * Holds each polygon added by addPolygonToMap, so that clearPolygon can take all of them off
     * the map.
     */
    private List<Polygon> polygons = new ArrayList<>();

    // Map移动监听
    private MapMoveListener mapMoveListener = null;
    // 地图定位
    private LatLng mCurLocaiton = null;

    /**
     * A key holds at most one marker, because createMarker skips keys already present. These
     * markers and the background location marker together set the bounds used by
     * changeCameraByMarkers.
     */
    private Map<String, Marker> markerMap = new HashMap<>();

    /**
     * Foreground location icon; only the four-argument createLocationMarker sets it.
     */
    private Marker locationMarker = null;
    /**
     * Rotated location icon; goBackLocation centers on it and changeCameraByMarkers includes it in
     * its bounds.
     */
    private Marker locationMarkerBg = null;

    /**
     * Delays the move-over report; the same runnable is posted and cancelled, so at most one
     * report is pending at a time.
     */
    private Handler handler = new Handler();

    /**
     * Turns the screen point under the pin into a LatLng through the map projection, so the
     * reported position is where the pin points, not the map center.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mapMoveListener != null) {
                mapMoveListener.onMoveOver(getMap().getProjection().fromScreenLocation(getMarkerPoint()));
            }
        }
    };

    /**
     * Turns off tilt, rotate and zoom controls. The camera starts at the cached location at zoom
     * 15, or at the fallback position at zoom 9.
     */
    public static BaseMapFragmentV2 newInstance(Context context) {
        BaseMapFragmentV2 fragment = new BaseMapFragmentV2();
        Bundle bundle = new Bundle();

        AMapOptions aOptions = new AMapOptions();
        aOptions.tiltGesturesEnabled(false);
        aOptions.zoomControlsEnabled(false);
        aOptions.rotateGesturesEnabled(false);
        LatLng latLng = LocationCacheUtil.getLocationCache(context);
        if (latLng == null) {
            aOptions.camera(CHENGDUDEYANG);
        } else {
            CameraPosition position = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)
                    .bearing(0)
                    .tilt(0)
                    .build();
            aOptions.camera(position);
        }

        try {
            // The options travel as marshalled parcel bytes under "MapOptions"; if this throws,
            // the trace is printed and the bundle is set without that entry.
            Parcel obtain = Parcel.obtain();
            aOptions.writeToParcel(obtain, 0);
            bundle.putByteArray("MapOptions", obtain.marshall());
            obtain.recycle();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The layout is built first so the map view goes in at index 0 and any overlay goes at
        // index 1 above it.
        frameLayout = new FrameLayout(getContext());
        View view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        frameLayout.addView(view, 0);
        // An overlay given to createMarker before the view existed was stored in markerContainer
        // and is attached here.
        if (markerContainer != null) {
            frameLayout.addView(markerContainer, 1);
        }
        // Runs after the map view is created, because the touch listener is set on getMap().
        initMapEvent();
        return frameLayout;
    }

    @Override
    public void onDestroyView() {
        // A report still waiting for its second goes with the view, so it never reaches a gone map.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    private void initMapEvent() {
        getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Touches are ignored until createMarker has set a center pin view.
                if (marker != null) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (mapMoveListener != null) {
                                mapMoveListener.onMoveStart();
                            }
                            // Cancelling the pending report means only the last lift in a series
                            // of quick drags is reported. For example, a lift followed by a new
                            // touch 0.5 s later produces no report until the next lift plus one
                            // second.
                            handler.removeCallbacks(runnable);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // The report waits 1000 ms after the finger lifts.
                            handler.postDelayed(runnable, 1000);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    public void setOnMapLoadedListener(AMap.OnMapLoadedListener onMapLoadedListener) {
        super.getMap().setOnMapLoadedListener(onMapLoadedListener);
    }

    /**
     * 创建自定义定位图标
     *
     * @param latLng
     * @param resID
     * @param resID2
     * @param rotateAngle
     */
    public void createLocationMarker(LatLng latLng, int resID, int resID2, int rotateAngle) {
        // Only the first call has any effect; while locationMarker exists, later calls are
        // ignored, so removeLocaitonMarker must run before the pair can be rebuilt with new icons.
        // Both markers are centered on latLng, and only the background one is rotated.
        if (locationMarker == null) {
            mCurLocaiton = latLng;
            locationMarker = getMap().addMarker(new MarkerOptions().position(mCurLocaiton).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resID))));
            locationMarker.setToTop();

            locationMarkerBg = getMap().addMarker(new MarkerOptions().position(mCurLocaiton).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resID2))));
            locationMarkerBg.setToTop();
            locationMarkerBg.setRotateAngle(rotateAngle);
        }
    }

    /**
     * This sets only the background marker, which is the one rotated and the one goBackLocation
     * returns to. An earlier background marker is removed.
     */
    public void createLocationMarker(LatLng latLng, int resID, int rotateAngle) {
        mCurLocaiton = latLng;
        // Destroying the old background first keeps repeated calls from stacking markers;
        // locationMarker is left as it is.
        if (locationMarkerBg != null) {
            locationMarkerBg.destroy();
        }
        locationMarkerBg = getMap().addMarker(new MarkerOptions().position(mCurLocaiton).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resID))));
        locationMarkerBg.setToTop();
        locationMarkerBg.setRotateAngle(rotateAngle);
    }

    /**
     * Changes only the background marker's rotation and does nothing until it exists.
     */
    public void updateLocaitonMarker(int rotateAngle) {
        if (locationMarkerBg != null) {
            locationMarkerBg.setToTop();
            locationMarkerBg.setRotateAngle(rotateAngle);
        }
    }

    /**
     * 更新位置
     */
    public void updateLocaitonMarker(LatLng latLng) {
        // A position equal to the stored one skips everything, including the camera move; a null
        // latLng throws here.
        if (!latLng.equals(mCurLocaiton)) {
            mCurLocaiton = latLng;
            if (locationMarker != null) {
                locationMarker.setToTop();
                locationMarker.setPosition(mCurLocaiton);
            }
            if (locationMarkerBg != null) {
                locationMarkerBg.setToTop();
                locationMarkerBg.setPosition(mCurLocaiton);
            }
            // Recenters at the current zoom; changeCamera also resets bearing and tilt to 0.
            changeCamera(latLng, getMap().getCameraPosition().zoom);
        }
    }

    /**
     * Moves both markers like updateLocaitonMarker(LatLng) but leaves the camera where it is.
     */
    public void updateLocaitonMarkerNoChangeCamera(LatLng latLng) {
        if (!latLng.equals(mCurLocaiton)) {
            mCurLocaiton = latLng;
            if (locationMarker != null) {
                locationMarker.setToTop();
                locationMarker.setPosition(mCurLocaiton);
            }
            if (locationMarkerBg != null) {
                locationMarkerBg.setToTop();
                locationMarkerBg.setPosition(mCurLocaiton);
            }
        }
    }

    /**
     * Fields are nulled so that the four-argument createLocationMarker can build the pair again.
     */
    public void removeLocaitonMarker() {
        if (locationMarker != null) {
            locationMarker.destroy();
            locationMarker = null;
        }
        if (locationMarkerBg != null) {
            locationMarkerBg.destroy();
            locationMarkerBg = null;
        }
    }

    /**
     * Returns the last position given, which stays set after removeLocaitonMarker.
     */
    public LatLng getCurLocation() {
        return mCurLocaiton;
    }

    /**
     * 返回当前位置
     */
    public void goBackLocation() {
        // Centers on the background marker's position rather than mCurLocaiton, keeping the
        // current zoom.
        if (locationMarkerBg != null) {
            changeCamera(locationMarkerBg.getPosition(), getMap().getCameraPosition().zoom);
        }
    }

    /**
     * 设置Map移动监听
     *
     * @param mapMoveListener
     */
    public void setMapMoveListener(MapMoveListener mapMoveListener) {
        this.mapMoveListener = mapMoveListener;
    }

    /**
     * 创建中心Marker
     *
     * @param view        Marker引导图标
     * @param centerPoint Marker中心点
     */
    public void createMarker(View view, View centerPoint) {
        // view is the overlay added above the map; centerPoint is the view whose bottom center the
        // move report uses. Without a layout yet, view is stored for onCreateView to attach.
        marker = centerPoint;
        if (frameLayout != null) {
            frameLayout.addView(view, 1);
        } else {
            markerContainer = view;
        }
    }

    /**
     * 获取中心Marker经纬度所在点
     *
     * @return Map中心点
     */
    private Point getMarkerPoint() {
        // Bottom center of the pin view, for example left 500, width 40 and bottom 900 give (520,
        // 900); the integer division drops half pixels.
        return new Point(marker.getLeft() + marker.getWidth() / 2, marker.getBottom());
    }

    @Override
    public AMap getMap() {
        return super.getMap();
    }

    /**
     * Builds a full camera position with bearing 0 and tilt 0, so any rotation or tilt is undone
     * during the animation.
     */
    public void changeCamera(LatLng latLng, float level) {
        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latLng, level, 0, 0));
        getMap().animateCamera(update);
    }

    public void changeCamera(LatLngBounds bounds) {
        // Fits the bounds with 300 pixels of padding.
        getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
    }

    public void createMarker(String key, LatLng latLng, int roteAngle, int resID) {
        // Decodes the resource on every call, even when the key already exists and the marker is
        // not created.
        createMarker(key, latLng, roteAngle, BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resID)));
    }

    public void createMarker(String key, LatLng latLng, int roteAngle, BitmapDescriptor bitmap) {
        // An existing key is left alone, with no update and no camera change. A new key refits the
        // camera to all markers.
        if (!markerMap.containsKey(key)) {
            Marker marker = getMap().addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(bitmap));
            marker.setRotateAngle(roteAngle);
            markerMap.put(key, marker);
            changeCameraByMarkers();
        }
    }

    public void updateMarker(String key, LatLng latLng, int roteAngle, int resID) {
        // -1 means keep the current icon and pass a null bitmap.
        if (resID != -1) {
            updateMarker(key, latLng, roteAngle, BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resID)));
        } else {
            updateMarker(key, latLng, roteAngle, null);
        }
    }

    public void updateMarker(String key, LatLng latLng, int roteAngle, BitmapDescriptor bitmap) {
        // Unknown keys are ignored. Rotation is always applied, but the camera refits only when a
        // new position is given.
        if (markerMap.containsKey(key)) {
            markerMap.get(key).setRotateAngle(roteAngle);
            if (bitmap != null) {
                markerMap.get(key).setIcon(bitmap);
            }
            if (latLng != null) {
                markerMap.get(key).setPosition(latLng);
                changeCameraByMarkers();
            }
        }
    }

    public void changeCameraByMarkers() {
        // Bounds cover every keyed marker plus the background location marker when it exists.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Map.Entry<String, Marker> markerEntry : markerMap.entrySet()) {
            builder.include(markerEntry.getValue().getPosition());
        }
        if (locationMarkerBg != null) {
            builder.include(locationMarkerBg.getPosition());
        }
        changeCamera(builder.build());
    }

    public boolean containsMarkerKey(String key) {
        return markerMap.containsKey(key);
    }

    public Marker getMarker(String key) {
        return markerMap.get(key);
    }

    /**
     * Removing a marker does not refit the camera.
     */
    public void removeMarker(String key) {
        if (markerMap.containsKey(key)) {
            markerMap.remove(key).destroy();
        }
    }

    /**
     * Stroke width 4, with the same RGB for stroke and fill; the stroke alpha is 60 and the fill
     * alpha is 30, so the fill is fainter.
     */
    public void addPolygonToMap(List<LatLng> latLngList) {
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(latLngList);
        polygonOptions.strokeWidth(4)
                .strokeColor(Color.argb(60, 100, 180, 50))
                .fillColor(Color.argb(30, 100, 180, 50));
        polygons.add(getMap().addPolygon(polygonOptions));
    }

    public void clearPolygon() {
        // Each polygon is removed from the map before the list is cleared, so later calls do not
        // touch polygons that are already gone.
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
    }
}
