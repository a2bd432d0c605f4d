package com.jalvivik.aframework.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtil {

    /**
     * versionName of this app, e.g. "1.5.0"; "" if the package can't be read
     */
    public static String getVersion(Context context) {
        try {
            // versionName is null when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares two "x.y.z" versions part by part ("1.10.0" is newer than "1.9.0"). Negative, 0 or
     * positive as version1 is older than, the same as or newer than version2.
     */
    public static int versionComparison(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // Only version1's parts are walked, so both versions must have the same number of parts.
        // Every part must be numeric, or parseInt throws NumberFormatException. With "1.10.0" and
        // "1.9.0", 10 > 9 gives 1.
        for (int i = 0; i < parts1.length; i++) {
            int part1 = Integer.parseInt(parts1[i]);
            int part2 = Integer.parseInt(parts2[i]);
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }
}
