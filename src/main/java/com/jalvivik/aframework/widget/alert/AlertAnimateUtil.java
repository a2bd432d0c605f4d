/*
 * Maps a dialog gravity to a slide animation for BOTTOM or a fade for CENTER, choosing the in or
 * out variant.
 */
package com.jalvivik.aframework.widget.alert;

import android.view.Gravity;

import com.jalvivik.aframework.R;

public class AlertAnimateUtil {

    private static final int INVALID = -1;

    @SuppressWarnings("ResourceType")
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Any other gravity falls through and returns INVALID (-1), which is not a usable resource
        // id.
        int resId = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                resId = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
            case Gravity.CENTER:
                resId = isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
                break;
        }
        return resId;
    }
}
