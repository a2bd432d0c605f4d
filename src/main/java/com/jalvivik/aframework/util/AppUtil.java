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
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares two versions part by part ("1.10.0" is newer than "1.9"; a missing part counts
     * as 0). Negative, 0 or positive as version1 is older than, the same as or newer than
     * version2.
     */
    public static int versionComparison(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? versionPart(parts1[i]) : 0;
            int part2 = i < parts2.length ? versionPart(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The digits of one version part as a number, e.g. "2" or "2-beta" give 2.
     */
    private static int versionPart(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
