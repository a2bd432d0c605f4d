/*
 * Orders dispatches by the straight-line distance from the driver's current location to each
 * dispatch's next point. Before boarding is confirmed, the next point is the order's pickup
 * location; after that, it is the destination. Sorting a list with this comparator puts the
 * nearest dispatch first.
 */
package com.bellevik.driver.utils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.ExecuteState;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Dispatch> {

    // 当前司机定位
    private LatLng curLocation;

    public DistanceComparator(LatLng curLocation) {
        this.curLocation = curLocation;
    }

    @Override
    public int compare(Dispatch before, Dispatch after) {
        LatLng latLngBefore;
        // States ranked below CONFIRM_ON_BOARD mean the passenger is not yet aboard, so the pickup
        // point is the target. Any other state uses the drop-off point.
        if (before.getExecuteState()<ExecuteState.CONFIRM_ON_BOARD) {
            latLngBefore = before.getOrderInfo().getFromLocaleXY();
        } else {
            latLngBefore = before.getOrderInfo().getToLocaleXY();
        }
        float distanceBefore = AMapUtils.calculateLineDistance(curLocation, latLngBefore);
        LatLng latLngAfter;
        if (after.getExecuteState() < ExecuteState.CONFIRM_ON_BOARD) {
            latLngAfter = after.getOrderInfo().getFromLocaleXY();
        } else {
            latLngAfter = after.getOrderInfo().getToLocaleXY();
        }
        float distanceAfter = AMapUtils.calculateLineDistance(curLocation, latLngAfter);
        // Float.compare returns a negative number when before is closer, giving ascending distance
        // order.
        return Float.compare(distanceBefore, distanceAfter);
    }
}
