/*
 * Map fragment over the AMap texture map that tracks one current-location marker plus a set of
 * markers chosen by caller keys. newInstance picks the starting camera and passes it in the
 * arguments as marshalled AMapOptions. onCreateView wraps the map view in a FrameLayout and
 * installs the click hook. markerMap maps caller keys to markers. markerIdMap maps SDK marker ids
 * back to keys, so clicks reach OnMarkerClickListener as keys. The location marker is kept apart
 * in locationMarkerBg and its clicks are never reported.
 */
package com.bellevik.driver.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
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
import com.jalvivik.aframework.vendor.amap.CFConstants;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.amap.util.LocationCacheUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图commonFragment
 */
public class BaseMapFragment extends TextureSupportMapFragment {

    //全国
    private static final CameraPosition QUANGUO = new CameraPosition.Builder()
            .target(CFConstants.QUANGUO).zoom(4).bearing(0).tilt(0).build();

    /**
     * 高德地图包装布局
     */
    private FrameLayout frameLayout = null;

    /**
     * 当前位置
     */
    private LatLng mCurLocaiton = null;

    /**
     * 地图上的marker
     */
    private Map<String, Marker> markerMap = new HashMap<>();
    /**
     * Holds SDK marker id to caller key. Only markers created with isValid true get an entry here,
     * so only those can be clicked through to the listener.
     */
    private Map<String, String> markerIdMap = new HashMap<>();

    /**
     * 当前位置Marker
     */
    private Marker locationMarkerBg = null;

    /**
     * marker点击监听器
     */
    private OnMarkerClickListener onMarkerClickListener = null;

    /**
     * Rotation, tilt gestures and zoom buttons are all turned off before the camera is chosen.
     */
    public static BaseMapFragment newInstance(Context context) {
        BaseMapFragment mSupportMapFragment = new BaseMapFragment();
        Bundle bundle = new Bundle();
        AMapOptions aOptions = new AMapOptions();
        aOptions.tiltGesturesEnabled(false);
        aOptions.zoomControlsEnabled(false);
        aOptions.rotateGesturesEnabled(false);

        // The country-wide view at zoom 4 is used only when neither a last known fix nor a cached
        // location exists.
        CameraPosition cameraPosition = QUANGUO;
        AMapLocation aMapLocation = CFLocation.getInstance().getLastKnownLocation();
        // A live fix wins over the cached location. Either one opens the map at zoom 15 with
        // bearing and tilt set to 0.
        if (aMapLocation != null) {
            cameraPosition = new CameraPosition.Builder().target(
                    new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())).zoom(15).bearing(0).tilt(0).build();
        } else {
            LatLng latLng = LocationCacheUtil.getLocationCache(context);
            if (latLng != null) {
                cameraPosition = new CameraPosition.Builder().target(
                        latLng).zoom(15).bearing(0).tilt(0).build();
            }
        }
        aOptions.camera(cameraPosition);
        try {
            // The options are passed as the raw bytes of a marshalled Parcel under the
            // "MapOptions" key. The parcel is recycled after marshall() has copied its contents
            // out.
            Parcel parcel = Parcel.obtain();
            aOptions.writeToParcel(parcel, 0);
            bundle.putByteArray("MapOptions", parcel.marshall());
            parcel.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mSupportMapFragment.setArguments(bundle);
        return mSupportMapFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        // The SDK's map view is added at index 0, so any child added to this FrameLayout later
        // draws above the map.
        frameLayout = new FrameLayout(getContext());
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        frameLayout.addView(view, 0);
        // This runs after super.onCreateView has built the map view, and it is the only place the
        // marker-click hook is installed.
        initMapEvent();
        return frameLayout;
    }

    private void initMapEvent() {
        getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A click on the location marker never reaches the listener.
                if (locationMarkerBg == null || !marker.equals(locationMarkerBg)) {
                    if (onMarkerClickListener != null && markerIdMap.containsKey(marker.getId())) {
                        onMarkerClickListener.onMarkerClick(markerIdMap.get(marker.getId()));
                    }
                }
                // Returning false hands the event on to the SDK's default marker handling, even
                // after the listener has been told.
                return false;
            }
        });
    }

    public void setOnMapLoadedListener(AMap.OnMapLoadedListener onMapLoadedListener) {
        getMap().setOnMapLoadedListener(onMapLoadedListener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

    /**
     * 创建当前位置
     */
    public void createLocationMarker(LatLng latLng, int bgIconId, int rotateAngle) {
        // The position is stored before the marker is added, so the update methods below compare
        // new fixes against it.
        mCurLocaiton = latLng;
        locationMarkerBg = getMap().addMarker(new MarkerOptions()
                .position(mCurLocaiton)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), bgIconId))));
        locationMarkerBg.setToTop();
        locationMarkerBg.setRotateAngle(rotateAngle);
    }

    /**
     * 更新当前位置Marker
     */
    public void updateLocaitonMarker(float rotateAngle) {
        // Does nothing until createLocationMarker has been called, or after the marker has been
        // removed or cleared.
        if (locationMarkerBg != null) {
            locationMarkerBg.setToTop();
            locationMarkerBg.setRotateAngle(rotateAngle);
        }
    }

    /**
     * 更新当前位置MarkerBg
     */
    public void updateLocaitonMarkerBg(int bgIconId) {
        if (locationMarkerBg != null) {
            locationMarkerBg.setToTop();
            locationMarkerBg.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), bgIconId)));
        }
    }

    /**
     * 更新当前位置Marker
     */
    public void updateLocaitonMarker(LatLng latLng) {
        // Only a changed position moves the marker and the camera. The camera animation keeps the
        // current zoom and runs even when no location marker exists.
        if (!latLng.equals(mCurLocaiton)) {
            mCurLocaiton = latLng;
            if (locationMarkerBg != null) {
                locationMarkerBg.setToTop();
                locationMarkerBg.setPosition(mCurLocaiton);
            }
            changeCamera(latLng, getMap().getCameraPosition().zoom);
        }
    }

    /**
     * 更新当前位置Marker
     */
    public void updateLocaitonMarkerNoChangeCamera(LatLng latLng) {
        // Same change check as above, but the camera stays where it is, so the marker may move off
        // screen.
        if (!latLng.equals(mCurLocaiton)) {
            mCurLocaiton = latLng;
            if (locationMarkerBg != null) {
                locationMarkerBg.setToTop();
                locationMarkerBg.setPosition(mCurLocaiton);
            }
        }
    }

    /**
     * 移除当前位置Marker
     */
    public void removeLocaitonMarker() {
        if (locationMarkerBg != null) {
            // The reference is dropped with the marker, so the later update calls skip it.
            locationMarkerBg.destroy();
            locationMarkerBg = null;
        }
    }

    /**
     * 获得当前位置
     */
    public LatLng getCurLocaiton() {
        return mCurLocaiton;
    }

    /**
     * 获得map
     */
    @Override
    public AMap getMap() {
        return super.getMap();
    }

    /**
     * 改变摄像头位置
     */
    public void changeCamera(LatLng latLng, float zoom) {
        // Bearing and tilt are set back to 0 on every call, so any rotation of the view is
        // dropped.
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, 0, 0));
        getMap().animateCamera(cu);
    }

    /**
     * Marker复位
     */
    public void changeCamera(LatLngBounds latLngBounds) {
        // The 120 pixels of padding keep edge markers clear of the screen border.
        getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
    }


    /**
     * 创建marker
     */
    public void createMarker(String marderId, LatLng latLng, int resId, boolean isValid, boolean isInit) {
        createMarker(marderId, latLng, BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resId)), isValid, isInit);
    }

    /**
     * 创建marker
     */
    public void createMarker(String marderId, LatLng latLng, int resId, boolean isValid) {
        createMarker(marderId, latLng, BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resId)), isValid);
    }

    /**
     * 创建marker
     */
    public void createMarker(String marderId, LatLng latLng, BitmapDescriptor bitmapDescriptor, boolean isValid, boolean isInit) {
        // A key already present is ignored, and the old marker keeps its icon and position. Use
        // updateMarker to change an existing one.
        if (!markerMap.containsKey(marderId)) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor);
            // A marker created with isInit set stays hidden until the first updateMarker call
            // makes it visible.
            if (isInit)
                markerOptions.visible(false);
            Marker marker = getMap().addMarker(markerOptions);
            marker.setToTop();
            //添加map
            markerMap.put(marderId, marker);
            //添加marker对应的markderId
            if (isValid) {
                markerIdMap.put(marker.getId(), marderId);
            }
        }
    }

    /**
     * 创建marker
     */
    public void createMarker(String marderId, LatLng latLng, BitmapDescriptor bitmapDescriptor, boolean isValid) {
        // Unlike the five-argument version, this one always shows the marker at once and does not
        // raise it to the top.
        if (!markerMap.containsKey(marderId)) {
            Marker marker = getMap().addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor));
            //添加map
            markerMap.put(marderId, marker);
            //添加marker对应的markderId
            if (isValid) {
                markerIdMap.put(marker.getId(), marderId);
            }
        }
    }

    /**
     * 更新marker
     */
    public void updateMarker(String markerKey, LatLng latLng, int resId) {
        // A resId of -1 means keep the current icon. For example, updateMarker(key, pos, -1) only
        // moves the marker.
        if (resId != -1) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resId));
            updateMarker(markerKey, latLng, bitmapDescriptor);
        } else {
            updateMarker(markerKey, latLng, null);
        }
    }

    /**
     * 更新marker
     */
    public void updateMarker(String markerKey, LatLng latLng, BitmapDescriptor bitmapDescriptor) {
        // Unknown keys are ignored. A null latLng keeps the position, and a null descriptor keeps
        // the icon.
        if (markerMap.containsKey(markerKey)) {
            Marker marker = markerMap.get(markerKey);
            if (bitmapDescriptor != null) {
                marker.setIcon(bitmapDescriptor);
            }
            if (latLng != null) {
                marker.setPosition(latLng);
            }
            // This is what reveals markers that were created hidden with isInit.
            if (!marker.isVisible()) {
                marker.setVisible(true);
            }
            marker.setToTop();
        }
    }

    /**
     * 依据marker改变位置
     */
    public void changeCameraByMarkers() {
        // The bounds take in every keyed marker, including hidden ones, plus the location marker,
        // and the camera is then fitted to them.
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (Map.Entry<String, Marker> entry : markerMap.entrySet()) {
            b.include(entry.getValue().getPosition());
        }
        if (locationMarkerBg != null) {
            b.include(locationMarkerBg.getPosition());
        }
        changeCamera(b.build());
    }

    /**
     * map中是否包含key
     */
    public boolean containsMarkerKey(String markerKey) {
        return markerMap.containsKey(markerKey);
    }

    /**
     * 清空地图、marker集合
     */
    public void clearAll() {
        // map.clear() removes every overlay, the location marker included, so its reference is
        // dropped too. mCurLocaiton is kept, so a later update with the same position neither
        // moves nor redraws anything.
        getMap().clear();
        markerMap.clear();
        markerIdMap.clear();

        locationMarkerBg = null;
    }

    public Marker getMarker(String markerKey) {
        return markerMap.get(markerKey);
    }

    /**
     * 根据key移除marker
     */
    public void removeMarker(String markerKey) {
        // The marker is taken out of both maps before it is destroyed, so no stale id is left
        // behind to route clicks.
        if (markerMap.containsKey(markerKey)) {
            Marker marker = markerMap.remove(markerKey);
            markerIdMap.remove(marker.getId());
            marker.destroy();
        }
    }

    /**
     * The callback receives the caller's key, not the SDK Marker.
     */
    public interface OnMarkerClickListener {
        void onMarkerClick(String markerKey);
    }
}
