/*
 * Persists and reads location data in the private "config" SharedPreferences file: coordinates are
 * stored as two strings and read back as a LatLng, while a cached address is read back as a
 * JSON-parsed Address.
 */
package com.jalvivik.aframework.vendor.amap.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amap.model.Address;

public class LocationCacheUtil {
    private static String CONFIG = "config";

    /**
     * 通过缓存获取地址信息
     */
    public static Address getAddressByCache(Context context) {
        SharedPreferences share = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        // An absent key yields "", which the emptiness check turns into a null result instead of a
        // parse attempt.
        String address = share.getString("address", "");
        if (!StringUtil.IsEmptyOrNullString(address)) {
            return JSON.parseObject(address, Address.class);
        } else {
            return null;
        }
    }

    public static void setLocationCache(Context context, double latitude, double longitude) {
        SharedPreferences share = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Doubles are stored as text, e.g. 30.25 becomes "30.25", and getLocationCache parses them
        // back with Double.valueOf.
        edit.putString("latitude", String.valueOf(latitude));
        edit.putString("longitude", String.valueOf(longitude));
        edit.apply();
    }

    public static LatLng getLocationCache(Context context) {
        SharedPreferences share = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        String latitude = share.getString("latitude", "");
        String longitude = share.getString("longitude", "");
        LatLng latLng = null;
        // Both keys must be present; a stored value that fails to parse is logged and null is
        // returned, the same as when nothing is cached.
        if (!StringUtil.IsEmptyOrNullString(latitude) && !StringUtil.IsEmptyOrNullString(longitude)) {
            try {
                latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return latLng;
    }
}
