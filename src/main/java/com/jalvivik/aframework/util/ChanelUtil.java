package com.jalvivik.aframework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道：manifest中application的meta-data "CHANNEL"
 */
public class ChanelUtil {

    private static final String CHANNEL_KEY = "CHANNEL";

    /**
     * The channel the build was made for, "" when the manifest names none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // get() rather than getString(), since a numeric meta-data value is stored as an
            // Integer and getString would return null. String.valueOf turns it into text.
            if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
                return String.valueOf(info.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
        }
        return "";
    }
}
