package com.jalvivik.aframework.util;

import android.content.Context;

/**
 * 屏幕尺寸（px）
 */
public class DisplayUtil {

    public static int getScreenHeight(Context context) {
        // Follows the current orientation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the system status bar, 0 where the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists. Real ids are positive.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
