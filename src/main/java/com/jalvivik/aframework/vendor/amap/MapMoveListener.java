/*
 * Callback pair for the start of a map move and its final centre point.
 */
package com.jalvivik.aframework.vendor.amap;

import com.amap.api.maps.model.LatLng;

public interface MapMoveListener {
    //移动开始
    void onMoveStart();

    //移动完成
    void onMoveOver(LatLng center);
}
