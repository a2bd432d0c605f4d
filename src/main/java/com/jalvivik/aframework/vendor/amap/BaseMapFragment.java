/*
 * Hosts an AMap map inside a FrameLayout so that a pin overlay supplied by the caller can sit
 * above it, and turns the point under that pin into an address by reverse geocoding. Map touches,
 * regeocodeQuery and goBackLocation all schedule one shared Runnable on a Handler. That runnable
 * sends an async query, and the GeocodeSearch listener passes the result to a CFRegeocodeListener,
 * gated by validQuery. The class also manages a two-part location marker, keyed markers whose
 * positions set the camera bounds, and polygon outlines. onCreateView must run before any touch or
 * query, because it creates the geocoder and registers the touch listener.
 */
package com.jalvivik.aframework.vendor.amap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;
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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jalvivik.aframework.vendor.amap.util.LocationCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMapFragment extends TextureSupportMapFragment {
    // 全国
    private static final CameraPosition QUANGUO = new CameraPosition.Builder()
            .target(CFConstants.QUANGUO).zoom(4).bearing(0).tilt(0).build();
    /**
     * Default start camera used by newInstance when no cached location exists, at zoom 9 with no
     * rotation or tilt.
     */
    private static final CameraPosition CHENGDUDEYANG = new CameraPosition.Builder()
            .target(CFConstants.CHENGDUDEYANG).zoom(9).bearing(0).tilt(0).build();
    /**
     * Null until initGeoCoder runs from onCreateView, so the runnable needs the view to exist.
     */
    private GeocodeSearch mGeocoderSearch;

    // 根控件
    private FrameLayout frameLayout = null;
    /**
     * Holds an overlay given to createMarker before the view existed, until onCreateView adds it
     * above the map.
     */
    private View markerContainer = null;
    // 中心标识
    private View marker = null;
    // 边线
    private Map<String, Polygon> polygonMap = new HashMap<String, Polygon>();
    /**
     * Collects every polygon added by addPolygonToMap so that clearPolygon can remove them all
     * together.
     */
    private List<Polygon> polygons = new ArrayList<Polygon>();

    // 逆地址编码回调
    private CFRegeocodeListener mRegeocodeListener = null;
    // 当前屏幕中心点坐标
    private LatLng mCurCenter = null;
    // 当前定位点坐标
    private LatLng mCurLocaiton = null;
    // 是否需要执行逆地址编码
    private boolean mNeedRegeocode = false;
    // 标识当前的逆地址编码查询是否是最新发起的
    private boolean validQuery = false;
    /**
     * Updated only by results accepted while validQuery is true: set to the address on success,
     * cleared to null on failure.
     */
    private RegeocodeAddress mLastAddress = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * runnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The query uses a 100 meter radius around mCurCenter; mGeocoderSearch must already
            // exist, which holds only after onCreateView has run. After a touch the center is
            // taken now, where the map has come to rest.
            if (mCurCenter == null) {
                // A non-null mCurCenter is used as given, which is how regeocodeQuery and
                // goBackLocation supply their own point.
                mCurCenter = getMap().getProjection().fromScreenLocation(getMarkerPoint());
            }
            final RegeocodeQuery query = new RegeocodeQuery(
                    CFAMapUtil.convertToLatLonPoint(mCurCenter), 100,
                    "autonavi");
            mGeocoderSearch.getFromLocationAsyn(query);

            // Set only after the query is sent, so results that arrive between a reset to false
            // and this run are ignored by the listener.
            validQuery = true;
        }
    };

    /**
     * Each key maps to at most one marker, because createMarker ignores a key that is already
     * present.
     */
    private Map<String, Marker> markerMap = new HashMap<String, Marker>();
    private Marker locationMarker = null,
            locationMarkerBg = null;

    /**
     * Builds map options with tilt, rotation and zoom controls turned off. The start camera is the
     * cached location at zoom 15, or CHENGDUDEYANG at zoom 9 when nothing is cached. The options
     * are marshalled into Parcel bytes under "MapOptions"; if that throws, the trace is printed
     * and the arguments are set without that key.
     */
    public static BaseMapFragment newInstance(Context context) {
        BaseMapFragment fragment = new BaseMapFragment();
        Bundle args = new Bundle();
        AMapOptions aOptions = new AMapOptions();
        aOptions.tiltGesturesEnabled(false);
        aOptions.zoomControlsEnabled(false);
        aOptions.rotateGesturesEnabled(false);
        LatLng location = LocationCacheUtil.getLocationCache(context);
        if (location == null) {
            aOptions.camera(CHENGDUDEYANG);
        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(location).zoom(15).bearing(0).tilt(0).build();
            aOptions.camera(cameraPosition);
        }
        try {
            Parcel parcel = Parcel.obtain();
            aOptions.writeToParcel(parcel, 0);
            byte[] buff = parcel.marshall();
            // The marshalled byte array holds its own data, so the parcel can be recycled before
            // the bytes are stored.
            parcel.recycle();
            args.putByteArray("MapOptions", buff);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        // The map view goes at index 0 and any overlay at index 1, so the overlay draws above the
        // map.
        frameLayout = new FrameLayout(getContext());
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        frameLayout.addView(view, 0);
        // An overlay that createMarker received before the view existed is attached here.
        if (markerContainer != null) {
            frameLayout.addView(markerContainer, 1);
        }
        // Both calls come after the super call that creates the map view, and both must run before
        // any touch or query is handled.
        initMapEvent();
        initGeoCoder();
        return frameLayout;
    }

    @Override
    public void onDestroyView() {
        // A query still waiting goes with the view, so no address reaches a screen that is gone.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    private void initMapEvent() {
        getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Without an indicator, touches track no center and schedule no query.
                if (marker != null) {
                    // The center is taken at the indicator's bottom-middle pixel, not at the map's
                    // center, so the tip of the pin view decides the queried coordinate. Every
                    // touch event updates it; lifting the finger clears it for the query to take.
                    mCurCenter = getMap().getProjection().fromScreenLocation(
                            getMarkerPoint());
                    if (mNeedRegeocode) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                                // Lifting the finger waits one second before querying, and a new
                                // touch-down cancels it, so a drag made of several touches, or a
                                // fling, sends a single query for where the map comes to rest.
                                mCurCenter = null;
                                handler.postDelayed(runnable, 1000);
                                break;
                            // onRegeocodeStart fires at each touch-down while regeocoding is on,
                            // before the matching lift schedules the query.
                            case MotionEvent.ACTION_DOWN:
                                if (mRegeocodeListener != null) {
                                    mRegeocodeListener.onRegeocodeStart();
                                }
                                handler.removeCallbacks(runnable);
                                break;
                        }
                    }
                }
            }
        });
    }

    private void initGeoCoder() {
        mGeocoderSearch = new GeocodeSearch(getContext());
        mGeocoderSearch
                .setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        // The coordinate passed to the listener is the one that was queried, not
                        // the current center, because the map may have moved since. Results that
                        // arrive with no listener, or while validQuery is false, are dropped and
                        // leave mLastAddress unchanged.
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (mRegeocodeListener != null && validQuery) {
                                mLastAddress = regeocodeResult.getRegeocodeAddress();
                                mRegeocodeListener.onRegeocodeFinish(regeocodeResult
                                                .getRegeocodeAddress(),
                                        CFAMapUtil.getFriendlyRegeocodeResult(regeocodeResult), CFAMapUtil.convertToLatLng(regeocodeResult
                                                .getRegeocodeQuery().getPoint()));
                            }
                        } else {
                            // A failed query gives the listener a null address and a fixed
                            // message, and it clears mLastAddress.
                            Log.e("BaseMapFragment", "逆地理编码出错，错误码" + rCode);
                            if (mRegeocodeListener != null && validQuery) {
                                mLastAddress = null;
                                mRegeocodeListener.onRegeocodeFinish(null,
                                        "未找到当前位置，请移动地图重试", CFAMapUtil.convertToLatLng(regeocodeResult
                                                .getRegeocodeQuery().getPoint()));
                            }
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                    }
                });
    }

    public void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
        super.getMap().setOnMapLoadedListener(listener);
    }

    /**
     * Receives both the start and finish callbacks; while it is null, results are neither reported
     * nor stored.
     */
    public void setRegeocodeListener(CFRegeocodeListener regeocodeListener) {
        this.mRegeocodeListener = regeocodeListener;
    }

    /**
     * Queries a given point instead of the screen center. The target is stored as mCurCenter, so
     * the runnable uses it directly; any pending run is cancelled and a new one starts after 500
     * ms. Two calls 200 ms apart therefore query only the second target.
     */
    public void regeocodeQuery(LatLng target) {
        mCurCenter = target;
        handler.removeCallbacks(runnable);
        validQuery = false;
        handler.postDelayed(runnable, 500);
    }

    /**
     * Creates both markers only while locationMarker is null. A later call does nothing at all,
     * not even update mCurLocaiton. Both icons are centered on the point, and only the background
     * icon is rotated by the bearing.
     */
    public void createLocationMarker(LatLng center,
                                     int smallLocationRes,
                                     int mapLocationRes,
                                     int bearingAngle) {
        if (locationMarker == null) {
            mCurLocaiton = center;
            locationMarker = getMap().addMarker(
                    new MarkerOptions()
                            .position(mCurLocaiton)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), smallLocationRes)))
            );
            locationMarker.setToTop();
            locationMarkerBg = getMap().addMarker(
                    new MarkerOptions()
                            .position(mCurLocaiton)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), mapLocationRes)))
            );
            locationMarkerBg.setToTop();
            locationMarkerBg.setRotateAngle(bearingAngle);
        }
    }

    /**
     * This variant replaces locationMarkerBg, removing an earlier one, and leaves locationMarker
     * unchanged.
     */
    public void createLocationMarker(LatLng center,
                                     int mapLocationRes,
                                     int bearingAngle) {
        // Unlike the four-argument variant, this one always records the new position.
        mCurLocaiton = center;
        if (locationMarkerBg != null) {
            locationMarkerBg.destroy();
        }
        locationMarkerBg = getMap().addMarker(
                new MarkerOptions()
                        .position(mCurLocaiton)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), mapLocationRes)))
        );
        locationMarkerBg.setToTop();
        locationMarkerBg.setRotateAngle(bearingAngle);
    }

    /**
     * Changes only the rotation of the background marker; the position stays as it is.
     */
    public void updateLocaitonMarker(int bearingAngle) {
        if (locationMarkerBg != null) {
            locationMarkerBg.setToTop();
            locationMarkerBg.setRotateAngle(bearingAngle);
        }
    }

    /**
     * Does nothing when the point equals the stored one. Otherwise both markers move and the
     * camera recenters at its current zoom, so sending the same fix twice moves the camera only
     * once.
     */
    public void updateLocaitonMarker(LatLng center) {
        if (!center.equals(mCurLocaiton)) {
            mCurLocaiton = center;
            if (locationMarker != null) {
                locationMarker.setToTop();
                locationMarker.setPosition(mCurLocaiton);
            }
            if (locationMarkerBg != null) {
                locationMarkerBg.setToTop();
                locationMarkerBg.setPosition(mCurLocaiton);
            }
            changeCamera(center, getMap().getCameraPosition().zoom);
        }
    }
    /**
     * Same comparison and marker moves as above, but the camera stays where it is.
     */
    public void updateLocaitonMarkerNoChangeCamera(LatLng center) {
        if (!center.equals(mCurLocaiton)) {
            mCurLocaiton = center;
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
     * The markers are destroyed and forgotten, so the create method with two icons builds them
     * again.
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
     * The last point given to a create or update method; removeLocaitonMarker does not clear it.
     */
    public LatLng getCurLocation() {
        return mCurLocaiton;
    }

    public void setNeedRegeocode(boolean needRegeocode) {
        this.mNeedRegeocode = needRegeocode;
    }

    /**
     * 跳转到当前定位点
     */
    public void goBackLocation() {
        // With regeocoding on, mCurCenter is set to the marker position. The camera then animates
        // there, and the query runs 500 ms later on that exact point, which also makes
        // isLocationCenterInMap true until the next touch.
        if (mNeedRegeocode && locationMarkerBg != null) {
            if (mRegeocodeListener != null) {
                mRegeocodeListener.onRegeocodeStart();
            }
            handler.removeCallbacks(runnable);
            validQuery = false;
            mCurCenter = locationMarkerBg.getPosition();
            changeCamera(mCurCenter, getMap().getCameraPosition().zoom);
            handler.postDelayed(runnable, 500);
        } else {
            // With regeocoding off, or with no location marker, this only moves the camera; with
            // no marker it does nothing.
            if (locationMarkerBg != null) {
                changeCamera(locationMarkerBg.getPosition(), getMap().getCameraPosition().zoom);
            }
        }
    }

    /**
     * 定位点是否在地图中心
     */
    public boolean isLocationCenterInMap() {
        // Needs exact equality. After goBackLocation both fields hold the same point, but a touch
        // replaces mCurCenter with a projected coordinate. A lift sets it to null, so the result
        // is false until the runnable reads the screen.
        return mCurCenter != null && mCurLocaiton != null && mCurCenter.equals(mCurLocaiton);
    }

    /**
     * The indicator is the view whose bottom-middle pixel picks the queried point. The container
     * is attached at once if the root exists, or else kept for onCreateView.
     */
    public void createMarker(View container, View indicator) {
        marker = indicator;
        if (frameLayout != null) {
            frameLayout.addView(container, 1);
        } else {
            markerContainer = container;
        }
    }

    /**
     * getLeft and getBottom are relative to the indicator's parent, so the point is in map
     * coordinates only when that parent starts at the map's top-left. For example, left 500, width
     * 40 and bottom 800 give the point (520, 800).
     */
    private Point getMarkerPoint() {
        return new Point(marker.getLeft() + marker.getWidth() / 2, marker.getBottom());
    }

    @Override
    public AMap getMap() {
        return super.getMap();
    }

    /**
     * Always animates to a flat, north-up view, because tilt and bearing are both 0.
     */
    public void changeCamera(LatLng latLng, float zoom) {
        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latLng, zoom, 0f, 0f));
        getMap().animateCamera(update);
    }

    public void changeCamera(LatLngBounds latLngBounds) {
        // Leaves 300 pixels of padding between the bounds and the map edges.
        getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 300));
    }

    public void createMarker(String key,
                             LatLng position,
                             int bearing, int iconResId) {
        // Decodes the resource into a new bitmap on every call.
        createMarker(key, position, bearing,
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), iconResId)));
    }

    public void createMarker(String key,
                             LatLng position,
                             int bearing, BitmapDescriptor icon) {
        // A key that already exists is ignored, with no icon or position change. Each new marker
        // refits the camera to every marker.
        if (!markerMap.containsKey(key)) {
            Marker marker = getMap().addMarker(
                    new MarkerOptions()
                            .position(position)
                            .anchor(0.5f, 0.5f)
                            .icon(icon)
            );
            marker.setRotateAngle(bearing);
            markerMap.put(key, marker);
            changeCameraByMarkers();
        }
    }

    public void updateMarker(String key,
                             LatLng position,
                             int bearing, int iconResId) {
        // An icon id of -1 keeps the marker's current icon.
        if (iconResId != -1) {
            updateMarker(key, position, bearing,
                    BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), iconResId)));
        } else {
            updateMarker(key, position, bearing, null);
        }
    }

    public void updateMarker(String key,
                             LatLng position,
                             int bearing, BitmapDescriptor icon) {
        // An unknown key is ignored. The bearing is always applied, but the camera refits only
        // when a new position is given.
        if (markerMap.containsKey(key)) {
            markerMap.get(key).setRotateAngle(bearing);
            if (icon != null) {
                markerMap.get(key).setIcon(icon);
            }
            if (position != null) {
                markerMap.get(key).setPosition(position);
                changeCameraByMarkers();
            }
        }
    }

    /**
     * The bounds cover every keyed marker plus the background location marker when it exists, so
     * the camera keeps the user's position in view.
     */
    public void changeCameraByMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Map.Entry<String, Marker> entry : markerMap.entrySet()) {
            builder.include(entry.getValue().getPosition());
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

    public void removeMarker(String key) {
        if (markerMap.containsKey(key)) {
            // The marker leaves the map and the map entry, but the camera is not refit.
            markerMap.remove(key).destroy();
        }
    }

    /**
     * Each call adds one separate outline with a 4 px stroke, and a fill more transparent than the
     * stroke (alpha 30 against 60).
     */
    public void addPolygonToMap(List<LatLng> latLngs) {
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(latLngs);
        polygonOptions.strokeWidth(4).strokeColor(
                Color.argb(60, 100, 180, 50)).fillColor(
                Color.argb(30, 100, 180, 50));
        polygons.add(getMap().addPolygon(polygonOptions));
    }

    public void clearPolygon() {
        for (Polygon poly : polygons) {
            poly.remove();
        }
        polygons.clear();
    }

    /**
     * Returns null until a query has been accepted, and null again after an accepted query fails.
     */
    public RegeocodeAddress getLastAddress() {
        return mLastAddress;
    }
}
