/*
 * Stand-in for StatusBarUtil (com.jaeger.statusbarutil), which no registry serves. Written from the app's callers
 * (HybridActivity, QrCodeActivity).
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar.
 */
public class StatusBarUtil {

    /**
     * Colours the window's status bar, darkened by statusBarAlpha (0 keeps the colour, 255 gives black). Before
     * Android 5.0 the status bar cannot be coloured and nothing changes.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        // Nothing changes on Android 4.4, unlike StatusBarUtil, which tints it there with an added
        // view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            float keep = 1 - statusBarAlpha / 255f;
            window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * keep + 0.5),
                    (int) (Color.green(color) * keep + 0.5), (int) (Color.blue(color) * keep + 0.5)));
        }
    }
}
