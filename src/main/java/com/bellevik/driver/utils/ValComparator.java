/*
 * Orders travel orders by the straight-line distance from the driver's current location. The
 * constructor's flag chooses whether every order is measured at its start point or at its end
 * point. Sorting with this comparator puts the nearest order first.
 */
package com.bellevik.driver.utils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bellevik.driver.model.TravelOrder;

import java.util.Comparator;

public class ValComparator implements Comparator<TravelOrder> {

    // 比较起点还是终点的标识, true 起点, false 终点
    private boolean isFrom = true;
    // 当前司机定位
    private LatLng curLocation;

    public ValComparator(boolean isFrom, LatLng curLocation) {
        this.isFrom = isFrom;
        this.curLocation = curLocation;
    }

    @Override
    public int compare(TravelOrder lhs, TravelOrder rhs) {
        LatLng latLngBrfore;
        // The same flag chooses the same field for both orders, so each pair is measured
        // consistently.
        if (isFrom) {
            latLngBrfore = lhs.getFromLocaleXY();
        } else {
            latLngBrfore = lhs.getToLocaleXY();
        }
        float distanceBefore = AMapUtils.calculateLineDistance(curLocation, latLngBrfore);
        LatLng latLngAfter;
        if (isFrom) {
            latLngAfter = rhs.getFromLocaleXY();
        } else {
            latLngAfter = rhs.getToLocaleXY();
        }
        float distanceAfter = AMapUtils.calculateLineDistance(curLocation, latLngAfter);
        // A negative result means lhs is closer, so sorting gives ascending distance.
        return Float.compare(distanceBefore, distanceAfter);
    }
}
