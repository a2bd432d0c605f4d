package com.jalvivik.aframework.vendor.amap;

import com.amap.api.maps.model.LatLng;

/**
 * Camera targets of the map views.
 */
public class CFConstants {
    // 全国（中国地理中心，配合缩放级别 4 显示全国）
    public static final LatLng QUANGUO = new LatLng(35.86, 104.20);

    // 成都-德阳（配合缩放级别 9）
    public static final LatLng CHENGDUDEYANG = new LatLng(30.90, 104.23);
}
