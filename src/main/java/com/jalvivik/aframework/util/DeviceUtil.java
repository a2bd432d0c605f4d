/*
 * Gives a device id and a runtime permission check, both plain lookups through the system and
 * SPUtil, with no state kept in the class itself.
 */
package com.jalvivik.aframework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.UUID;

/**
 * 设备信息与权限
 */
public class DeviceUtil {

    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The device's ANDROID_ID; where the system gives none, a random id made once and kept in
     * SharedPreferences.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtil.isBlank(deviceId)) {
            // The stored value is cast to String, so this key must only ever be saved as a String;
            // a missing key comes back as the "" default, which isBlank treats like null.
            deviceId = (String) SPUtil.get(context, KEY_DEVICE_ID, "");
            if (StringUtil.isBlank(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                SPUtil.put(context, KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }

    public static boolean selfPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
