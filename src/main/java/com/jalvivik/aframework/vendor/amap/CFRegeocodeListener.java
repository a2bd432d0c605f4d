package com.jalvivik.aframework.vendor.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;

/**
 * 根据LatLng获取地址回调
 */
public interface CFRegeocodeListener {
    //获取地址完成
    void onRegeocodeFinish(RegeocodeAddress regeocodeAddress, String addressDesc, LatLng latLng);

    //地址解析开始
    void onRegeocodeStart();
}
