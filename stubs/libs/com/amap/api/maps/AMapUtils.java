/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;

import java.util.Locale;

/**
 * Distances, and navigation in the AMap app.
 */
public class AMapUtils {

    /**
     * Package of the AMap app.
     */
    private static final String AMAP_APP_PACKAGE = "com.autonavi.minimap";

    /**
     * Radius of the sphere distances are measured on: the WGS84 equatorial radius.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * The great-circle distance in metres between two points (haversine on the WGS84 sphere); 0 when a point is
     * missing.
     */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        if (start == null || end == null) {
            return 0;
        }
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(end.longitude - start.longitude) / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    /**
     * Starts navigation to the target point in the AMap app, through its public androidamap://navi URI.
     *
     * @throws AMapException when the AMap app is not installed
     */
    public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
        LatLng target = para.getTargetPoint();
        Uri uri = Uri.parse(String.format(Locale.US, "androidamap://navi?sourceApplication=%s&lat=%f&lon=%f&dev=0&style=%d",
                context.getPackageName(), target.latitude, target.longitude, para.getNaviStyle()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(AMAP_APP_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new AMapException("未安装高德地图，无法导航");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
